/*
 * Wraps a ZonedDateTime as an assessment variable value tagged "Date"; the factory's date methods
 * hand a null value straight to the constructor when none is set.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

import java.time.ZonedDateTime;

/**
 * An {@link AssessmentVariableInstance} for date variables.
 */
public class DateAssessmentVariableInstance extends AbstractAssessmentVariableInstance<ZonedDateTime> {

    DateAssessmentVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, ZonedDateTime value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "Date";
    }
}
