/*
 * Indexes the assessment variables by scoped variable id for lookups during tree building. It also
 * answers two questions about a variable reference: whether masterdata marks it as calculated, and
 * whether it is, or contains, an assessment factor search variable.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;

import java.util.HashMap;
import java.util.Map;

public class VariableHolder {

    private final Map<String, AssessmentVariable> variables;
    private final KnowledgeBaseDescriptor masterdata;

    VariableHolder(Iterable<AssessmentVariable> variables, KnowledgeBaseDescriptor masterdata) {
        this.variables = initVariableMap(variables);
        this.masterdata = masterdata;
    }

    private Map<String, AssessmentVariable> initVariableMap(Iterable<AssessmentVariable> variables) {
        HashMap<String, AssessmentVariable> map = new HashMap<>();

        for (AssessmentVariable variable : variables) {
            // A later variable with the same scoped id replaces the earlier one.
            map.put(variable.getScopedVariableId(), variable);
        }

        return map;
    }

    protected boolean hasVariable(String id) {
        return variables.containsKey(id);
    }

    AssessmentVariable findVariable(String id) {
        // Unknown ids fail with IllegalStateException naming the id, so call hasVariable first
        // when absence is expected.
        Preconditions.checkState(hasVariable(id), "Variable with id '%s' does not exist", id);

        return variables.get(id);
    }

    boolean isCalculatedVariable(Require variableReference) {
        // Looks up masterdata by the reference's name, not by its scoped id.
        return masterdata.getAssessmentVariable(variableReference.getName()).isCalculated();
    }

    boolean isSearchVariableIncluded(Require variableReference) {
        // An unknown reference gives false instead of the exception findVariable would throw.
        if (!hasVariable(variableReference.getScopedId())) {
            return false;
        }

        AssessmentVariable variable = findVariable(variableReference.getScopedId());

        return isSearchInListOrStruct(variable);
    }

    /**
     * Recurses through list prototypes and struct members. For example, a list whose prototype is
     * a struct with one search variable member returns true via list, struct and member. Any other
     * variable type returns false.
     */
    private boolean isSearchInListOrStruct(AssessmentVariable rasApiVariable) {
        if (rasApiVariable instanceof AssessmentFactorSearchVariable) {
            return true;
        } else if (rasApiVariable instanceof ListVariable) {
            return isSearchInListOrStruct(((ListVariable) rasApiVariable).getPrototype());
        } else if (rasApiVariable instanceof StructVariable) {
            for (AssessmentVariable member : ((StructVariable) rasApiVariable).getMembers()) {
                if (isSearchInListOrStruct(member)) {
                    return true;
                }
            }
        }
        return false;
    }
}
