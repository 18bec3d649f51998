/*
 * Wraps a BigDecimal tagged "Number", a name NumberWithUnitVariableInstance also returns; from()
 * parses the string through a double, so "2" becomes 2.0 with scale 1.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

import java.math.BigDecimal;

/**
 * An {@link AssessmentVariableInstance} for number variables.
 */
public class NumberVariableInstance extends AbstractAssessmentVariableInstance<BigDecimal> {

    NumberVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, BigDecimal value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "Number";
    }
}
