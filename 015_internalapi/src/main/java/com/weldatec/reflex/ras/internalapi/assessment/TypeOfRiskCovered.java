/*
 * A named object tied to an insurance cover that collects assessment-factor cover results.
 * addResult takes a factor and returns its result, resetResults returns a collection of results,
 * and a validity flag is read and written separately.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;

import java.util.Collection;

public interface TypeOfRiskCovered extends NamedInternalApiObject {
    InsuranceCover getInsuranceCover();
    AssessmentFactorRuleCoverResult addResult(AssessmentFactor assessmentFactor);
    Collection<AssessmentFactorRuleCoverResult> resetResults();
    boolean isValid();
    void setValid(boolean valid);
}
