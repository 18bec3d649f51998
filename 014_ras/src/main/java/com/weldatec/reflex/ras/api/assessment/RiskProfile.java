/*
 * Read-only view of a request's answered variables and assessment factors. A variable is looked up
 * by its id together with the id of its scope.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;

import java.util.Collection;

public interface RiskProfile {

    Collection<AssessmentVariableInstance<?>> getAssessmentVariables();

    AssessmentVariableInstance<?> getAssessmentVariable(String assessmentVariableId, String scopeId);

    Collection<AssessmentFactor> getAssessmentFactors();
}
