package com.weldatec.reflex.cep.storage.jpa;

import com.weldatec.reflex.cep.storage.repository.ListenableUpdates;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;

/**
 * This stub implementation manages the registration of observers. For the JPA implementation there are no updates
 * so that the EntityListener interface never is called. The stub implementation of the EntityListener manage and ignore
 * to register/remove the listener for updates.
 *
 */
public class RiskAssessmentUpdatesStubImpl implements RiskAssessmentUpdates {
    /**
     * The JPA storage sends no update events, so the callback is never called.
     */
    @Override
    public ListenableUpdates.EntityListener.Registration registerListener(String ruleExecutionEntityId,
                                                                           ListenableUpdates.EntityListener callback) {
        // Hands back a fresh registration that holds nothing, so callers can always unregister
        // without a null check. The entity id and callback are ignored, and calling unregister
        // more than once does nothing.
        return new ListenableUpdates.EntityListener.Registration() {
            public void unregister() {
                // nothing registered, nothing to remove
            }
        };
    }
}
