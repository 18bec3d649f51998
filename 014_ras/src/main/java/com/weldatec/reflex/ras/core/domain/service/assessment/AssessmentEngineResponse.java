/*
 * Read-only view of an engine run's results: the output risk profile, the set of non-leaf
 * identifiers, questionnaire and sub-question information, and the insurance products selected
 * during assessment.
 */
package com.weldatec.reflex.ras.core.domain.service.assessment;

import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.HasSubQuestionInformation;

import java.util.Set;

public interface AssessmentEngineResponse {

    OutputRiskProfile getRiskProfile();

    /**
     * Passed with the sub-question information to the service's leaf decorator when the variable
     * tree is built.
     */
    Set<String> getNonLeafs();

    QuestionnaireInformation getQuestionnaireInformation();

    HasSubQuestionInformation getHasSubQuestionInformation();

	Set<InsuranceProduct> getSelectedInsuranceProducts();
}
