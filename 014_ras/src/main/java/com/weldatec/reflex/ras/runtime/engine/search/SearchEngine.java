package com.weldatec.reflex.ras.runtime.engine.search;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.search.SearchException;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

public interface SearchEngine {

	SearchResult<AssessmentFactor> searchAssessmentFactors(KnowledgeBase knowledgeBase, SearchParameters parameters) throws SearchException;

	QueryBuilder buildQuery();

	/**
	 * Fluent builder: each with or in method returns a builder so calls chain, and build produces
	 * the final query string.
	 */
	interface QueryBuilder {

		/**
		 * Initializes the query builder using a string that contains the whole query string.
		 *
		 * @param query the query string
		 */
		QueryBuilder usingQuery(String query);

		QueryBuilder withCategoryId(String categoryId);

		/**
		 * Takes a flag rather than always appending, so callers can switch wildcard matching on or
		 * off in the chain.
		 */
		QueryBuilder appendWildCard(boolean wildCard);

		QueryBuilder withLabelQuery(String text);

		QueryBuilder inLanguage(Language language);

		String build();
	}

}
