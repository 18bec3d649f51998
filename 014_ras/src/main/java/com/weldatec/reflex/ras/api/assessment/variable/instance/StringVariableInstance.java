/*
 * Wraps a String tagged "String"; from() keeps only the first supplied value and passes null when
 * the values array is null or empty.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

/**
 * An {@link AssessmentVariableInstance} for string variables.
 */
public class StringVariableInstance extends AbstractAssessmentVariableInstance<String> {

    StringVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope, String value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "String";
    }
}
