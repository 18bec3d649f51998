/*
 * Holds the inputs of an assessment factor search: language, translation query, search variable,
 * optional category, filter variable instances and paging. Construction checks language, filter
 * variables and paging for null. The other three fields may be null, and the category is handed
 * out as an Optional. getFilterVariablesWithValues turns the filter instances into a map from
 * variable id string to the value's text.
 */
package com.weldatec.reflex.ras.api.search;

import static com.google.common.base.Preconditions.checkNotNull;

import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AssessmentFactorSearchParameters {

	private final Language language;
	private final String translationQuery;
	private final AssessmentVariableId searchVariableId;
	private final AssessmentCategory category;
	private final Collection<AssessmentVariableInstance<?>> filterVariables;
	private final Paging paging;

	public AssessmentFactorSearchParameters(Language language, String translationQuery, AssessmentVariableId searchVariableId,
			AssessmentCategory category, Paging paging) {
		// Passes an empty list so that a search without filters still passes the non-null check on
		// filterVariables.
		this(language, translationQuery, searchVariableId, category, Collections.emptyList(), paging);
	}

	public AssessmentFactorSearchParameters(Language language, String translationQuery, AssessmentVariableId searchVariableId,
			AssessmentCategory category, Collection<AssessmentVariableInstance<?>> filterVariables, Paging paging) {
		this.language = checkNotNull(language, "Language must not be null.");
		this.translationQuery = translationQuery;
		this.searchVariableId = searchVariableId;
		this.category = category;
		// The collection is kept as given, not copied.
		this.filterVariables = checkNotNull(filterVariables, "filter variables must not be null");
		this.paging = checkNotNull(paging, "paging must not be null");
	}

	public Language getLanguage() {
		return language;
	}

	public String getTranslationQuery() {
		return translationQuery;
	}

	public AssessmentVariableId getSearchVariableId() {
		return searchVariableId;
	}

	public Optional<AssessmentCategory> getCategory() {
		return Optional.ofNullable(category);
	}

	public Collection<AssessmentVariableInstance<?>> getFilterVariables() {
		return filterVariables;
	}
	
	public Map<String, String> getFilterVariablesWithValues() {
		HashMap<String, String> filterVariablesWithValues = new HashMap<>();
		for(AssessmentVariableInstance<?> filterVariable : filterVariables) {
			// Instances with a null value are left out, so the map holds only filters that were
			// set. If two instances share a variable id, the later one wins because put
			// overwrites.
			if(filterVariable.getValue() != null) {
				filterVariablesWithValues.put(filterVariable.getId().getVariableId(), filterVariable.getValue().toString());	
			}
		}
		return filterVariablesWithValues;
	}
	
	public Paging getPaging() {
		return paging;
	}

	@Deprecated
	public boolean isPagingEnabled() {
		// Compares by identity: only the shared DEFAULT_PAGING instance counts as not paged. For
		// example, new Paging(0, 1000) has the same values but still reports paging as enabled.
		return paging != Paging.DEFAULT_PAGING;
	}

}
