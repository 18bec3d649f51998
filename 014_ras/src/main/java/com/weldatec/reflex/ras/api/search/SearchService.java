package com.weldatec.reflex.ras.api.search;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

public interface SearchService {

	/**
	 * Searches assessment factors of one knowledge base with the given parameters.
	 */
	AssessmentFactorSearchResult findAssessmentFactors(KnowledgeBaseId knowledgeBaseId, AssessmentFactorSearchParameters parameters);

	/**
	 * Gets a human-readable label for the given assessment factor name (which is used as the canonical identifier of an assessment factor in the Search API),
	 * which can be used for displaying the name to the user.
	 *
	 * The label is determined by the assessment. Depending on the actual assessment implementation, this may be the assessment factor name
	 * or an actual label in the configured language.
	 *
	 * The requested factor is expected to be in the requested language.
	 *
	 * @param knowledgeBaseId the KB id.
	 * @param language the language.
	 * @param assessmentFactorName the name of the factor whose label is to be retrieved.
	 *
	 * @return label of the assessment factor (may be null).
	 */
	String getAssessmentFactorLabel(KnowledgeBaseId knowledgeBaseId, Language language, String assessmentFactorName);

}
