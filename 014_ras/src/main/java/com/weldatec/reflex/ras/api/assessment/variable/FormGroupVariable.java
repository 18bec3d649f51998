/*
 * Defines a structuring variable that groups others in a form; it has no messages, is never
 * calculated and never holds a value, so isValueSet reports false.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;

import java.util.Collections;
import java.util.Optional;

public class FormGroupVariable extends AbstractAssessmentVariable implements StructuringAssessmentVariable {

    public FormGroupVariable(final AssessmentVariableId id, final Scope scope) {
        super(id, scope, Collections.emptyList());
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
