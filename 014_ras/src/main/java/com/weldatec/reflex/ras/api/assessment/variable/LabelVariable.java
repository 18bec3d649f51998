/*
 * Defines a structuring variable that carries a separate unique label id, which
 * AbstractAssessmentVariable and CompoundVariableId use as its scoped id instead of joining scope
 * and id. It has no messages, no value and is never calculated.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;

import java.util.Collections;
import java.util.Optional;

public class LabelVariable extends AbstractAssessmentVariable implements StructuringAssessmentVariable {

    private final String uniqueLabelId;

    public LabelVariable(final AssessmentVariableId id, final String uniqueLabelId, final Scope scope) {
        super(id, scope, Collections.emptyList());
        this.uniqueLabelId = uniqueLabelId;
    }

    public String getUniqueLabelId() {
        return uniqueLabelId;
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    @Override
    public Optional<?> getValue() {
        return Optional.empty();
    }

}
