package com.weldatec.reflex.ras.api.product.cdi.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A string key with a value of any type.
 */
public class KeyValuePair<V> {

    private final String key;
    private final V value;

    public KeyValuePair(String key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Maps each key to its value; for a repeated key the later pair wins.
     */
    @SafeVarargs
    public static <V> Map<String, V> createMap(KeyValuePair<V>... pairs) {
        // A HashMap does not keep the order of the pairs.
        Map<String, V> map = new HashMap<>();
        for (KeyValuePair<V> pair : pairs) {
            // A null pair throws NullPointerException.
            map.put(pair.key, pair.value);
        }
        return map;
    }

    /**
     * The keys in the order of the pairs, repeated keys included.
     */
    public static Collection<String> keys(KeyValuePair<?>... pairs) {
        // Duplicates are kept, so the size always equals the number of pairs.
        Collection<String> keys = new ArrayList<>();
        for (KeyValuePair<?> pair : pairs) {
            keys.add(pair.key);
        }
        return keys;
    }
}
