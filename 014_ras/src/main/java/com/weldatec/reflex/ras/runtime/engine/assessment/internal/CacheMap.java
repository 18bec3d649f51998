package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Map} implementation that limits the number of elements it can contain. Once the limit is reached, the least <b>recently used</b> element will
 * be removed.
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public interface RemovalListener<V> {

        public void onEntryRemoved(V entry);
    }

    private final int maxCacheSize;

    private final List<RemovalListener<V>> removalListeners = Lists.newArrayList();

    /**
     * Access order true makes iteration least-recently-used first, as eviction needs. Capacity
     * max+1 with load factor 1 prevents resizing before eviction. Example: max 100 gives a
     * 128-slot table with threshold 128, while the size never exceeds 101.
     */
    public CacheMap(int maxCacheSize) {
        super(maxCacheSize + 1, 1f, true);
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * A listener equal to one already registered is ignored, so each is notified once per
     * eviction.
     */
    public void addRemovalListener(RemovalListener<V> listener) {
        if (!removalListeners.contains(listener)) {
            removalListeners.add(listener);
        }
    }

    /**
     * Called by LinkedHashMap after each insertion and evicts at most one entry. Listeners see the
     * value before the entry is removed. With max 0 every new entry is evicted at once.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        boolean remove = size() > maxCacheSize;
        if (remove) {
            for (RemovalListener<V> listener : removalListeners) {
                listener.onEntryRemoved(eldest.getValue());
            }
        }
        return remove;
    }
}
