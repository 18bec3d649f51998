/*
 * Wraps a Boolean as an assessment variable value tagged "Boolean";
 * AssessmentVariableInstanceFactory.from fills it with Boolean.parseBoolean, so "TRUE" gives true
 * and "yes" gives false.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

/**
 * An {@link AssessmentVariableInstance} for boolean variables.
 */
public class BooleanAssessmentVariableInstance extends AbstractAssessmentVariableInstance<Boolean> {

    BooleanAssessmentVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, Boolean value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "Boolean";
    }
}
