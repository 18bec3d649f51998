/*
 * Wraps an array of SelectionOption values tagged "MultiSelection"; from() requires at least one
 * option string and wraps each one in a new SelectionOption.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;

/**
 * An {@link AssessmentVariableInstance} for selection variables.
 */
public class MultipleSelectionVariableInstance extends AbstractAssessmentVariableInstance<SelectionOption[]> {

    MultipleSelectionVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, SelectionOption[] value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "MultiSelection";
    }

    @Override
    public boolean hasValue() {

        // Calling the factory with no options yields a zero-length array, which counts as no value
        // here.
        return super.hasValue() && getValue().length > 0;
    }
}
