/*
 * Runs assessment factor searches against a knowledge base and looks up factor labels.
 * findAssessmentFactors loads the knowledge base, turns the caller's parameters into engine
 * parameters and runs the search engine. If that yields no potential matches, it builds the
 * parameters again without the wildcard and searches once more. Building the query may pull a
 * prepared query from a search variable and fill its placeholders from the caller's filter values
 * before the engine's query builder combines it with category, label text and language. The
 * perfect-match-on-top flag is read from the core properties at construction and copied into every
 * engine parameter set.
 */
package com.weldatec.reflex.ras.runtime.service.search.internal;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.common.BasicIdentifiable;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchParameters;
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult;
import com.weldatec.reflex.ras.api.search.MissingSearchFilterVariablesException;
import com.weldatec.reflex.ras.api.search.SearchException;
import com.weldatec.reflex.ras.api.search.SearchService;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.runtime.engine.search.SearchEngine;
import com.weldatec.reflex.ras.runtime.engine.search.SearchParameters;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResult;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Performs a search in the knowledge base to retrieve potential matching assessment factors.
 */
@Service
public class SearchServiceImpl implements SearchService {

    private final static Logger LOG = LoggerFactory.getLogger(SearchServiceImpl.class);

    /**
     * Fixed for the lifetime of the service, because it is read only in the constructor.
     */
    private final boolean perfectMatchOnTop;

    private final KnowledgeBaseRepository knowledgeBaseRepository;
    private final SearchEngine searchEngine;

    @Autowired
    public SearchServiceImpl(KnowledgeBaseRepository knowledgeBaseRepository, SearchEngine searchEngine, RasCoreProperties rasCoreProperties) {
        this.knowledgeBaseRepository = Objects.requireNonNull(knowledgeBaseRepository);
        this.searchEngine = Objects.requireNonNull(searchEngine);
        // The properties object is only read here to take the flag; no reference to it is kept.
        Objects.requireNonNull(rasCoreProperties);
        this.perfectMatchOnTop = rasCoreProperties.isPerfectMatchOnTop();
    }

    @Override
    public String getAssessmentFactorLabel(KnowledgeBaseId knowledgeBaseId, Language searchLanguage, String assessmentFactorId) {
        final KnowledgeBase knowledgeBase = knowledgeBaseRepository.findOrFail(knowledgeBaseId);
        final KnowledgeBaseDescriptor knowledgeBaseDescriptor = knowledgeBase.getMasterdata();
        // The factor is looked up by its id in the knowledge base's master data.
        final AssessmentFactorDescriptor assessmentFactor = knowledgeBaseDescriptor.getAssessmentFactor(assessmentFactorId);
        // An id that is not in the master data yields null rather than an exception.
        if (assessmentFactor != null) {
            return TranslationService.translate(searchLanguage.toString(), assessmentFactor);
        }
        return null;
    }

    @Override
    public AssessmentFactorSearchResult findAssessmentFactors(KnowledgeBaseId knowledgeBaseId, final AssessmentFactorSearchParameters parameters) throws SearchException {
        // The parameters are checked first, so if both arguments are null the message names the
        // parameters.
        Objects.requireNonNull(parameters, "Assessment factor search parameters must not be null.");
        Objects.requireNonNull(knowledgeBaseId, "Knowledge base id must not be null");

        final KnowledgeBase knowledgeBase = knowledgeBaseRepository.findOrFail(knowledgeBaseId);

        // first search with a wildcard appended to the label query
        SearchParameters searchEngineParameters = buildEngineParameters(knowledgeBase, parameters, true);
        // The first attempt passes appendWildcard as true, so the label text is built with a
        // trailing wildcard.
        AssessmentFactorSearchResult result = performSearchWithParameters(searchEngineParameters, knowledgeBase);

        // Only an empty page triggers the retry and the total hit count is not consulted, so an
        // offset past the last hit also leads to a second search.
        if (result.getPotentialMatches().isEmpty()) {
            // nothing found: search again without appending a wildcard
            searchEngineParameters = buildEngineParameters(knowledgeBase, parameters, false);
            // The second result replaces the first even when it is also empty, so the caller then
            // gets the result of the search without the wildcard.
            result = performSearchWithParameters(searchEngineParameters, knowledgeBase);
        }
        return result;
    }

    private AssessmentFactorSearchResult performSearchWithParameters(SearchParameters searchParameters, KnowledgeBase knowledgeBase) {
        // Paging is carried inside searchParameters, so result.documents holds one page while
        // totalNumberOfHits counts all hits.
        final SearchResult<AssessmentFactor> result = searchEngine.searchAssessmentFactors(knowledgeBase, searchParameters);
        LOG.debug("Found {} hits for search term '{}' and language '{}'", result.totalNumberOfHits, searchParameters.getSearchTerm(), searchParameters.getLanguage());
        // The documents are copied into a new list, and the perfect match is passed on unchanged.
        return new AssessmentFactorSearchResultImpl(new ArrayList<>(result.documents), result.totalNumberOfHits, result.perfectMatch);
    }

    private SearchParameters buildEngineParameters(KnowledgeBase knowledgeBase, final AssessmentFactorSearchParameters searchParameters, boolean appendWildcard) {
        final SearchParameters engineParameters = new SearchParameters();
        engineParameters.setKnowledgeBase(knowledgeBase);
        engineParameters.setLanguage(searchParameters.getLanguage());
        // The perfect-match term is the caller's raw translation query, not the built query
        // string, so it has no added wildcard.
        engineParameters.setPerfectMatchSearchTerm(searchParameters.getTranslationQuery());
        engineParameters.setPerfectMatchOnTop(perfectMatchOnTop);

        // Offset and maximum page size are copied unchanged from the caller's paging into the
        // engine parameters.
        engineParameters.setPagingOffset(searchParameters.getPaging().getOffset());
        engineParameters.setPagingMaxPageSize(searchParameters.getPaging().getMaximumResultCount());

        // Rebuilt on each attempt, and the two attempts differ only in the appendWildcard flag.
        String searchQuery = buildSearchQuery(knowledgeBase, searchParameters, appendWildcard);

        engineParameters.setSearchTerm(searchQuery);

        return engineParameters;
    }

    /**
     * Finds the search variables descriptor, replaces the place holder values (given by filter variables) into the query and returns the query that can then be used in the repository.
     *
     * @param knowledgeBase the knowledge base to search in
     * @param searchParameters the search parameters
     * @param appendWildcard whether to append a wildcard to the label query
     * @return the search query
     */
    private String buildSearchQuery(KnowledgeBase knowledgeBase,
                                    final AssessmentFactorSearchParameters searchParameters,
                                    boolean appendWildcard) {

        // Stays null when no search variable is given, and the builder then receives no prepared
        // query.
        String enrichedQuery = null;
        if (searchParameters.getSearchVariableId() != null) {
            // Throws SearchException if the variable id is not a member variable of the knowledge
            // base.
            AssessmentVariableDescriptor variable = findVariableDescriptorById(knowledgeBase, searchParameters.getSearchVariableId());
            SearchAssessmentVariableQuery preparedQuery = variable.getSeachVariableQuery();
            // A variable without a prepared query fails the whole search instead of falling back
            // to a label-only search.
            if (preparedQuery == null) {
                throw new SearchException("Unable to find search query for variable '" + variable + "'. Search variable id was '" + searchParameters.getSearchVariableId().getVariableId() + "'");
            }
            enrichedQuery = insertPlaceHolderValues(preparedQuery, searchParameters.getFilterVariablesWithValues(), variable.getName());
        }

        // An absent category becomes null before it is handed to the builder.
        final String categoryId = searchParameters.getCategory().map(BasicIdentifiable::getId).orElse(null);

        // Each part is handed to the engine's builder, which combines them into the string used as
        // the search term.
        return searchEngine.buildQuery()
                .usingQuery(enrichedQuery)
                .withCategoryId(categoryId)
                .withLabelQuery(searchParameters.getTranslationQuery())
                .inLanguage(searchParameters.getLanguage())
                .appendWildCard(appendWildcard)
                .build();
    }

    private AssessmentVariableDescriptor findVariableDescriptorById(KnowledgeBase knowledgeBase, AssessmentVariableId variableId) {
        Optional<AssessmentVariableDescriptor> variable = knowledgeBase.getMasterdata().getMemberOfVariable(variableId.getVariableId());
        // A missing variable is reported with its variable id in the message.
        if (variable.isEmpty()) {
            throw new SearchException("Unable to find search variable in knowledge base: " + variableId.getVariableId());
        }
        return variable.get();
    }

    /**
     * Replaces place holders defined in the prepared query with the values provided in the filterVariablesWithValues map.
     * <p>
     * Checks if all required filters are present. If so replaces filter variables in prepared query with their respective values. Otherwise throws an exception.
     *
     * @param preparedQuery the prepared (not complete) search query
     * @param providedVariablesWithValues the filter variables with their values
     * @param searchVariableName the variable to search
     * @return the search query with filter values filled in
     */
    private String insertPlaceHolderValues(SearchAssessmentVariableQuery preparedQuery, Map<String, String> providedVariablesWithValues, String searchVariableName) {
        Collection<String> requiredVariables = preparedQuery.getRequiredVariables();

        // With no required variables the prepared query is returned as it is, and the provided
        // filter values are not used.
        if (requiredVariables.isEmpty()) {
            return preparedQuery.getQuery();
        }

        // Example: required {region, type} with provided {region} fails containsAll, and the
        // stream then collects [type], in the iteration order of requiredVariables, into the
        // exception.
        if (!providedVariablesWithValues.keySet().containsAll(requiredVariables)) {
            final Collection<String> missingFilterVariables = requiredVariables.stream()
                    .filter(v -> !providedVariablesWithValues.containsKey(v))
                    .collect(Collectors.toList());
            throw new MissingSearchFilterVariablesException(searchVariableName, missingFilterVariables);
        }

        // Reached only when every required name has a value in the map; the whole map is handed
        // on, including entries the query does not require.
        return preparedQuery.replaceVariablePlaceholders(providedVariablesWithValues);
    }


}
