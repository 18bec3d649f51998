/*
 * Turns Hazelcast entry events for one key of the risk assessment map into calls on an
 * EntityListener, and returns a handle that detaches the listener again.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.ListenableUpdates;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.IMap;
import com.hazelcast.map.impl.MapListenerAdapter;
import com.hazelcast.map.listener.MapListener;

public class RiskAssessmentUpdatesImpl implements RiskAssessmentUpdates {
    private final IMap<String, RiskAssessment> cache;

    public RiskAssessmentUpdatesImpl(
            IMap<String, RiskAssessment> cache
    ) {
        this.cache = cache;
    }

    @Override
    public ListenableUpdates.EntityListener.Registration registerListener(String key,
            ListenableUpdates.EntityListener<RiskAssessment> entityListener) {
        // Additions, updates and merges pass the new value to onUpdate. Every other event type,
        // such as removal, eviction or expiry, is reported through onRemoved without a value.
        MapListener mapListener = new MapListenerAdapter() {
            @Override
            public void onEntryEvent(EntryEvent event) {
                switch (event.getEventType()) {
                    case ADDED:
                    case UPDATED:
                    case MERGED:
                        entityListener.onUpdate((RiskAssessment) event.getValue());
                        break;
                    default:
                        entityListener.onRemoved();
                }
            }
        };

        // Listening is limited to the given key, and true asks for values in the events, which
        // onUpdate needs.
        String listenerId = cache.addEntryListener(mapListener, key, true);
        return new ListenableUpdates.EntityListener.Registration() {
            @Override
            public void unregister() {
                cache.removeEntryListener(listenerId);
            }
        };
    }
}
