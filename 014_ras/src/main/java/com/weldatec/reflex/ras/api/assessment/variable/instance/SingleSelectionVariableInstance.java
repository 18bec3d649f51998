/*
 * Wraps one SelectionOption tagged "SingleSelection"; from() demands exactly one string, wraps it
 * in a new SelectionOption, and fails its precondition for zero or several values.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;

/**
 * An {@link AssessmentVariableInstance} for selection variables.
 */
public class SingleSelectionVariableInstance extends AbstractAssessmentVariableInstance<SelectionOption> {

    SingleSelectionVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, SelectionOption value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "SingleSelection";
    }
}
