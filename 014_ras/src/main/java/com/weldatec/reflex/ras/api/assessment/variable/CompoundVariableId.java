/*
 * Represents a variable id qualified by an optional scope id, written as 'scope.variable', or as
 * the bare variable id in the global scope. It can be parsed from such a string, derived from an
 * assessment variable, or built from its two parts. It keeps the full string alongside both parts,
 * and the scope id is null for global variables.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Scope;

public class CompoundVariableId {

    private static final char ID_PART_SEPARATOR_CHAR = '.';

    private final String compoundId;
    private final String variableId;
    private final String scopeId;

    private CompoundVariableId(final String compoundId, final String variableId, final String scopeId) {
        this.compoundId = compoundId;
        this.variableId = variableId;
        this.scopeId = scopeId;
    }

    public static CompoundVariableId parse(final String compoundId) {
        Preconditions.checkNotNull(compoundId, "compoundId");

        final String scopeId;
        final String variableId;
        // Without a dot the whole string is the variable id and the scope is null, e.g. 'weight'
        // gives scope null and variable 'weight'.
        if (compoundId.indexOf(ID_PART_SEPARATOR_CHAR) == -1) {
            scopeId = null;
            variableId = compoundId;
        } else {
            // The dot is escaped because split takes a regular expression. 'a.b' gives scope 'a'
            // and variable 'b', while 'a.b.c' yields three parts and is rejected.
            final String[] idParts = compoundId.split("\\" + ID_PART_SEPARATOR_CHAR);
            if (idParts.length != 2) {
                throw new IllegalArgumentException(String.format("Compound id '%s' has wrong format", compoundId));
            }
            scopeId = idParts[0];
            variableId = idParts[1];
        }

        return new CompoundVariableId(compoundId, variableId, scopeId);
    }

    public static CompoundVariableId fromAssessmentVariable(final AssessmentVariable assessmentVariable) {

        final String scope;
        if (assessmentVariable.getScope().hasGlobalScope()) {
            scope = null;
        } else {
            scope = assessmentVariable.getScope().getId().get();
        }

        final String compoundId;
        // Label variables keep their unique label id as the compound id, so for them the compound
        // string need not equal scope plus variable id.
        if (assessmentVariable instanceof LabelVariable) {
            compoundId = ((LabelVariable) assessmentVariable).getUniqueLabelId();
        } else {
            if (assessmentVariable.getScope().getScopeType().equals(Scope.ScopeType.GLOBAL)) {
                compoundId = assessmentVariable.getId();
            } else {
                compoundId = (buildCompoundId(assessmentVariable.getScope().getId().get(), assessmentVariable.getId()));
            }
        }
        return new CompoundVariableId(compoundId, assessmentVariable.getId(), scope);
    }

    public static CompoundVariableId fromIds(final String scopeId, final String variableId) {

        final String compoundId;
        // A null scope id yields the bare variable id as the compound id.
        if (scopeId == null) {
            compoundId = variableId;
        } else {
            compoundId = buildCompoundId(scopeId, variableId);
        }

        return new CompoundVariableId(compoundId, variableId, scopeId);
    }

    private static String buildCompoundId(final String scopeId, final String variableId) {
        return scopeId + ID_PART_SEPARATOR_CHAR + variableId;
    }

    public String getCompoundId() {
        return compoundId;
    }

    public String getVariableId() {
        return variableId;
    }

    public String getScopeId() {
        return scopeId;
    }
}
