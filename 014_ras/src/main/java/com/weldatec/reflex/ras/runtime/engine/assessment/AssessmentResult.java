package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;

/**
 * The result of an assessment. Simply contains the
 * id of the used knowledgebase and the risk profile.
 */
public class AssessmentResult {

	/**
	 * Both fields are final; the result cannot be changed once created.
	 */
	private final KnowledgeBaseId knowledgeBaseId;
	private final RiskProfile riskProfile;

	/**
	 * Constructor.
	 *
	 * @param knowledgeBaseId of knowledge base used for assessment
	 * @param riskProfile of the assessment
	 */
	public AssessmentResult(KnowledgeBaseId knowledgeBaseId, RiskProfile riskProfile) {
		// Neither argument is checked, so either may be null.
		this.knowledgeBaseId = knowledgeBaseId;
		this.riskProfile = riskProfile;
	}

	/**
	 * @return the id of the knowledge base used for
	 * this assessment
	 */
	public KnowledgeBaseId getKnowledgeBaseId() {
		return knowledgeBaseId;
	}

	/**
	 * @return the risk profile of this assessment
	 */
	public RiskProfile getRiskProfile() {
		return riskProfile;
	}
}
