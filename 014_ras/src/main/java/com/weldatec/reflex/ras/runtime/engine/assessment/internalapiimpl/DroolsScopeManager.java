/*
 * Finds a scope by exact name in a collection with a linear scan, and the first match wins.
 * Callers choose between a boolean test, a null result or an exception when nothing matches.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.ScopeManager;

import java.util.Collection;

public class DroolsScopeManager implements ScopeManager {

    public boolean isScopeAvailable(Collection<AssessmentVariableContext> scopeList, String name) {
        return findScope(scopeList, name) != null;
    }

    public AssessmentVariableContext getScope(Collection<AssessmentVariableContext> scopeList, String name) {
        AssessmentVariableContext found = findScope(scopeList, name);
        if (found == null) {
            // The message includes the string form of the whole list, showing which scopes were
            // available.
            throw new IllegalStateException("Scope '" + name + "' not found in list " + scopeList);
        }
        return found;
    }

    public AssessmentVariableContext findScope(Collection<AssessmentVariableContext> scopeList, String scopeName) {
        AssessmentVariableContext found = null;
        for (AssessmentVariableContext scope : scopeList) {
            // The comparison is case-sensitive, and an empty list yields null.
            if (scope.getName().equals(scopeName)) {
                found = scope;
                break;
            }
        }
        return found;
    }
}
