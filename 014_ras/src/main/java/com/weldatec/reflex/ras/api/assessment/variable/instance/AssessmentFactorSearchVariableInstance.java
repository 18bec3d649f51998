/*
 * Holds a list of AssessmentFactorReference values for a search variable and reports a value only
 * when that list has entries.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

import java.util.List;

/**
 * An {@link AssessmentVariableInstance} for search variables.
 */
public class AssessmentFactorSearchVariableInstance extends AbstractAssessmentVariableInstance<List<AssessmentFactorReference>> {

    AssessmentFactorSearchVariableInstance(AssessmentVariableId assessmentVariableId, Scope scope,
            List<AssessmentFactorReference> value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "AssessmentFactorSearch";
    }

    @Override
    public boolean hasValue() {

        // The factory's varargs overloads turn a null array into an empty list, so such an
        // instance reports no value here.
        return super.hasValue() && !getValue().isEmpty();
    }
}
