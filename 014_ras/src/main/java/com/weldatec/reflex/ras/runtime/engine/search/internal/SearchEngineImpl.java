/*
 * Runs assessment factor searches and hands out query builders, working with three injected Spring
 * collaborators. A search puts its parameters, knowledge base, result type and mapper into a new
 * SearchContext and passes it to the Lucene helper. The nested builder collects query settings
 * through chained calls and forwards them all to the shared LuceneQueryBuilder when built.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.runtime.engine.search.SearchContext;
import com.weldatec.reflex.ras.runtime.engine.search.SearchEngine;
import com.weldatec.reflex.ras.runtime.engine.search.SearchParameters;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResult;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.search.internal.LuceneQueryBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchEngineImpl implements SearchEngine {

    @Autowired
    private LuceneSearchHelper luceneSearchHelper;
    @Autowired
    private AssessmentFactorSearchResultMapper assessmentFactorSearchResultMapper;
    @Autowired
    private LuceneQueryBuilder queryBuilder;

    @Override
    public SearchResult<AssessmentFactor> searchAssessmentFactors(KnowledgeBase knowledgeBase, SearchParameters searchParameters) {
        // Each call gets its own context, so concurrent searches on this singleton bean share no
        // per-search state.
        SearchContext<AssessmentFactor> searchContext = new SearchContext<>();
        searchContext.setSearchParameters(searchParameters);
        searchContext.setKnowledgeBase(knowledgeBase);
        searchContext.setResultType(AssessmentFactor.class);
        searchContext.setSearchResultMapper(assessmentFactorSearchResultMapper);
        return luceneSearchHelper.search(searchContext);
    }

    @Override
    public QueryBuilder buildQuery() {
        return new QueryBuilder(this.queryBuilder);
    }
    
    /**
     * Mutable and not shared: each buildQuery call returns a fresh instance, and every setter
     * returns the same instance so calls can be chained.
     */
    public static class QueryBuilder implements SearchEngine.QueryBuilder {

        private final LuceneQueryBuilder builder;
        private Language language;
        private String query;
        private String categoryId;
        private String labelQuery;
        private boolean appendWildcard;


        /**
         * Private, so instances are only made by buildQuery, which passes in the injected
         * LuceneQueryBuilder.
         */
        private QueryBuilder(LuceneQueryBuilder queryBuilder) {
            this.builder = queryBuilder;
            this.language = language;
        }

        @Override
        public SearchEngine.QueryBuilder usingQuery(String query) {
            this.query = query;
            return this;
        }

        @Override
        public SearchEngine.QueryBuilder withCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        @Override
        public SearchEngine.QueryBuilder appendWildCard(boolean append) {
            this.appendWildcard = append;
            return this;
        }

        @Override
        public SearchEngine.QueryBuilder withLabelQuery(String labelQuery) {
            this.labelQuery = labelQuery;
            return this;
        }

        @Override
        public SearchEngine.QueryBuilder inLanguage(Language language) {
            this.language = language;
            return this;
        }

        /**
         * Can be called at any point in the chain; any setting never set is passed as null, and
         * appendWildcard as false. Calling it again after more setter calls uses the latest
         * values.
         */
        @Override
        public String build() {
            return this.builder.buildLuceneQuery(
                this.language,
                this.query,
                this.categoryId,
                this.labelQuery,
                this.appendWildcard);
        }
    }
}
