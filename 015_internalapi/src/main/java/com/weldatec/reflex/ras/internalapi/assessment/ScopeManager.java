package com.weldatec.reflex.ras.internalapi.assessment;

import java.util.Collection;

/**
 * Looks up named scopes inside a caller-supplied collection of scope contexts instead of holding
 * any scopes itself.
 */
public interface ScopeManager {

    /**
     * Is the {@link Scope} available as a {@link AssessmentVariableContext} in the given variable scopes?
     * 
     * @param scopes
     * @param scopeName
     * @return true if the scope is available
     */
    boolean isScopeAvailable(Collection<AssessmentVariableContext> scopes, String scopeName);

    /**
     * Get the requested {@link Scope} as a {@link AssessmentVariableContext} in the given variables scopes.
     * 
     * @param scopes
     * @param scopeName
     * @return the {@link AssessmentVariableContext} for the requested {@link Scope}
     */
    AssessmentVariableContext getScope(Collection<AssessmentVariableContext> scopes, String scopeName);

    /**
     * Find the {@link Scope} in the be available as a {@link AssessmentVariableContext} in the given variable scopes
     * if available or return null.
     * 
     * @param scopes
     * @param scopeName
     * @return the {@link AssessmentVariableContext} for the scope if available, else null.
     */
    AssessmentVariableContext findScope(Collection<AssessmentVariableContext> scopes, String scopeName);

}
