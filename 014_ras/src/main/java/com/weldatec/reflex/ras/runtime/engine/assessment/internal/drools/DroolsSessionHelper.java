package com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools;

import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Collection;
import java.util.stream.Collectors;

import org.kie.api.runtime.KieSession;

/**
 * Static helpers for reading facts out of a KieSession.
 */
public final class DroolsSessionHelper {

    private DroolsSessionHelper() {
        throw new AssertionError("This is a utility class an should not be instantiated");
    }

    /**
     * Given a {@link KieSession} and a {@link Class}, get the facts in the session that are instances
     * of that class.
     *
     * @param session     The {@link KieSession}.
     * @param filterClass The class the facts are filtered by.
     * @param <T>         The type of the returned facts
     * @return A {@link Collection} of facts of type {@code T}
     */
    public static <T> Collection<T> getObjectsFromSession(KieSession session, Class<T> filterClass) {
        // The instance check runs inside the session's filter, so the cast that follows cannot
        // fail; each call builds a new list, so changing it does not touch the session.
        return session.getObjects(filterClass::isInstance)
                .stream()
                .map(filterClass::cast)
                .collect(Collectors.toList());
    }

    /**
     * Get all {@link Variable}s from the session. This is a convenience method compared to {@link #getObjectsFromSession(KieSession, Class)},
     * because no filter class needs to be specified.
     *
     * @param session The session.
     * @return A {@link Collection} of all {@link Variable}s in the session.
     */
    public static Collection<Variable<?>> getAssessmentVariablesFromSession(KieSession session) {
        // Same filtering as getObjectsFromSession, but cast to the wildcard type, which a Class
        // object cannot express.
        return session.getObjects(Variable.class::isInstance)
                .stream()
                .map(var -> (Variable<?>) var)
                .collect(Collectors.toList());
    }
}
