/*
 * Listener registration for risk assessment changes, keyed by the assessment's string id.
 */
package com.weldatec.reflex.cep.storage.repository.riskassessment;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.ListenableUpdates;

public interface RiskAssessmentUpdates extends ListenableUpdates<String, RiskAssessment> {
}
