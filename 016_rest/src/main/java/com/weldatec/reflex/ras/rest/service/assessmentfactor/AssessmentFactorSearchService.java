/*
 * Spring component that finds assessment factors in the current request's knowledge base by
 * delegating to an injected search service. On startup it registers itself in the static service
 * locator. Free-text search converts the request parameters to the search API's form and wraps the
 * hits with the caller's pagination. Certain search failures become empty results or an
 * incomplete-questionnaire exception. The nested builder gathers an optional question, category
 * and questionnaire context, then resolves a single factor by ID or by label. Every lookup reads
 * the knowledge base from RequestContext.
 */
package com.weldatec.reflex.ras.rest.service.assessmentfactor;

import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.search.MissingSearchFilterVariablesException;
import com.weldatec.reflex.ras.api.search.SearchException;
import com.weldatec.reflex.ras.api.search.SearchIndexAccessException;
import com.weldatec.reflex.ras.api.search.SearchService;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.model.AssessmentFactor;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchParams;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchResult;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorValueDescriptor;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.Questionnaire;
import com.weldatec.reflex.ras.rest.service.Service;
import com.weldatec.reflex.ras.rest.service.ServiceDescriptor;
import com.weldatec.reflex.ras.rest.service.ServiceLocator;
import com.weldatec.reflex.ras.rest.util.ExceptionHelper;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResourceNotFoundException;

import java.io.FileNotFoundException;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("assessmentFactorSearchService")
public class AssessmentFactorSearchService implements Service {

    /**
     * Runs after injection, so the locator receives the instance only once rasSearchService has
     * been set. A second instance would replace the first in the locator.
     */
    @PostConstruct
    public void init() { // initialize the service locator that gives access to the assessment factor service of this class without injection
        ServiceLocator.setAssessmentFactorSearchService(this);
    }

    /**
     * Static and shared by all instances, so describe() can return it without a bean.
     */
    private static final ServiceDescriptor descriptor = new ServiceDescriptor("assessmentFactorSearchService", AssessmentFactorSearchService.class, null);

    public static ServiceDescriptor describe() {
        return descriptor;
    }

    @Autowired
    private SearchService rasSearchService;

    /**
     * Reports false only when the search service field was not wired.
     */
    @Override
    public boolean isAvailable() {
        return rasSearchService != null;
    }

    public FindAssessmentFactor findAssessmentFactor() {
        return new FindAssessmentFactor(this);
    }

    /**
     * The knowledge base comes from the request, not from the parameters. The raw hits are wrapped
     * with the requested pagination, and search failures are mapped to outcomes below.
     */
    public AssessmentFactorSearchResult searchAssessmentFactors(AssessmentFactorSearchParams searchParams) {
        KnowledgeBaseInfo knowledgeBase = RequestContext.getKnowledgeBase();
        KnowledgeBaseId rasKnowledgeBaseId = knowledgeBase.convert().toRASKnowledgeBaseId();

        try {
            return AssessmentFactorSearchResult
                    .from(rasSearchService.findAssessmentFactors(rasKnowledgeBaseId, searchParams.convert().toRASSearchParams()))
                    .withPagination(searchParams.getPagination())
                    .create();
        } catch (MissingSearchFilterVariablesException e) {
            // Missing filter variables are reported to the caller as an incomplete questionnaire,
            // listing the variables the search named.
            throw new IncompleteSearchQuestionnaireException(e.getMissingFilterVariables(), e);
        } catch (SearchException e) {
            ExceptionHelper searchExc = ExceptionHelper.exception(e);
            // && binds tighter than ||. The result is an empty page when a question ID was given
            // and the error text contains it, or when the text matches the unknown-search-variable
            // pattern. For example, questionId "Q7" with an error mentioning "Q7" returns an empty
            // page with the requested pagination.
            if (searchParams.hasQuestionId() && searchExc.message().contains(searchParams.getQuestionId()) ||
                    searchExc.message().matches("unable to find search variable.*", true)) {
                return AssessmentFactorSearchResult.empty(searchParams.getPagination());            }

            // An index access failure caused by a missing knowledge base resource or a missing
            // file also yields an empty page rather than an error.
            if (searchExc.isCausedBy(SearchIndexAccessException.class)) {
                SearchIndexAccessException searchIndexAccessExc = searchExc.getCause(SearchIndexAccessException.class);
                if (ExceptionHelper.exception(searchIndexAccessExc).isCausedByInstanceOf(KnowledgeBaseResourceNotFoundException.class) ||
                        ExceptionHelper.exception(searchIndexAccessExc).isCausedBy(FileNotFoundException.class)) {
                    return AssessmentFactorSearchResult.empty(searchParams.getPagination());
                }
            }
            // Any other search failure is rethrown unchanged.
            throw e;
        }
    }

    /**
     * Mutable, per-call builder. The values set by forQuestion, forCategory and usingContext stay
     * in effect for every later byId or byLabel call on the same instance. Unset values pass to
     * the search as null.
     */
    public static class FindAssessmentFactor {

        private static final int first = 0;

        private final AssessmentFactorSearchService searchService;
        private String searchQuestionId;
        private String searchCategory;
        private Questionnaire context;

        FindAssessmentFactor(AssessmentFactorSearchService searchService) {
            this.searchService = searchService;
        }

        public FindAssessmentFactor forQuestion(String searchQuestionId) {
            this.searchQuestionId = searchQuestionId;
            return this;
        }

        public FindAssessmentFactor forCategory(String searchCategory) {
            this.searchCategory = searchCategory;
            return this;
        }

        public FindAssessmentFactor usingContext(Questionnaire context) {
            this.context = context;
            return this;
        }

        /**
         * Uses two steps, because search works on label text. First the ID is resolved to its
         * label in the given language, and a null label means not found without any search. Then
         * that label is searched and the hits are filtered by ID.
         */
        public AssessmentFactor byId(String assessmentFactorId, Language searchLanguage) throws AssessmentFactorNotFoundException {
            String assessmentFactorLabel = searchService.getAssessmentFactorLabel(assessmentFactorId, searchLanguage);
            if (assessmentFactorLabel == null) {
                throw new AssessmentFactorNotFoundException(AssessmentFactorValueDescriptor.Id,
                    assessmentFactorId, searchLanguage, searchQuestionId, searchCategory);
            }

            List<AssessmentFactor> matchingAssessmentFactors = searchService.searchAssessmentFactors(
                    new AssessmentFactorSearchParams(assessmentFactorLabel, searchLanguage,
                            searchQuestionId, searchCategory, null, null, context)
            ).getMatchingAssessmentFactors(AssessmentFactor.Predicates.havingId(assessmentFactorId));

            if (matchingAssessmentFactors.isEmpty()) {
                throw new AssessmentFactorNotFoundException(AssessmentFactorValueDescriptor.Id,
                    assessmentFactorId, searchLanguage, searchQuestionId, searchCategory);
            }

            // Several hits with the same ID are not treated as an error here, unlike byLabel: the
            // first hit is returned.
            return Iterables.get(matchingAssessmentFactors, first);
        }

        /**
         * Filters the search hits to those whose label matches. Zero matches throws not-found; two
         * or more throw MultipleAssessmentFactorsFoundException.
         */
        public AssessmentFactor byLabel(String assessmentFactorLabel, Language searchLanguage) throws AssessmentFactorNotFoundException, MultipleAssessmentFactorsFoundException {
            List<AssessmentFactor> matchingAssessmentFactors = searchService.searchAssessmentFactors(
                    new AssessmentFactorSearchParams(assessmentFactorLabel, searchLanguage,
                            searchQuestionId, searchCategory, null, null, context)
            ).getMatchingAssessmentFactors(AssessmentFactor.Predicates.havingLabel(assessmentFactorLabel));

            if (matchingAssessmentFactors.isEmpty()) {
                throw new AssessmentFactorNotFoundException(AssessmentFactorValueDescriptor.Label,
                    assessmentFactorLabel, searchLanguage, searchQuestionId, searchCategory);
            }

            if (matchingAssessmentFactors.size() > 1) {
                throw new MultipleAssessmentFactorsFoundException(AssessmentFactorValueDescriptor.Label,
                        assessmentFactorLabel, searchLanguage, searchQuestionId, searchCategory);
            }

            // The size checks above guarantee exactly one element, so getOnlyElement cannot fail
            // here.
            return Iterables.getOnlyElement(matchingAssessmentFactors);
        }

    }

    /**
     * Converts the request's knowledge base and the given language to the search API's types and
     * returns its answer as is. byId treats a null result as an unknown ID. A null language throws
     * NullPointerException on the convert call.
     */
    public String getAssessmentFactorLabel(String assessmentFactorId, Language searchLanguage) {
        return rasSearchService.getAssessmentFactorLabel(
                RequestContext.getKnowledgeBase().convert().toRASKnowledgeBaseId(),
                searchLanguage.convert().toRASLanguage(),
                assessmentFactorId
        );
    }
}
