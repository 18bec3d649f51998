/*
 * Mutable bean that gathers what one search needs: the knowledge base, the parameters, and the
 * result type together with the mapper and mapping context that fill results of that type. Every
 * field is set on its own and stays null until its setter is called.
 */
package com.weldatec.reflex.ras.runtime.engine.search;

import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

public class SearchContext<T> {

    private KnowledgeBase knowledgeBase;

    /**
     * The shared type parameter makes resultType and searchResultMapper agree at compile time on
     * the result class.
     */
    private Class<T> resultType;

    private SearchResultMapper<T> searchResultMapper;

    private SearchResultMappingContext searchResultMappingContext;

    private SearchParameters searchParameters;

    public SearchContext(KnowledgeBase knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }

    /**
     * Leaves knowledgeBase null, so setKnowledgeBase must run before getKnowledgeBase returns
     * anything useful.
     */
    public SearchContext() {
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    public SearchResultMapper<T> getSearchResultMapper() {
        return searchResultMapper;
    }

    public void setSearchResultMapper(SearchResultMapper<T> searchResultMapper) {
        this.searchResultMapper = searchResultMapper;
    }

    public Class<T> getResultType() {
        return resultType;
    }

    public void setResultType(Class<T> resultType) {
        this.resultType = resultType;
    }

    public void setKnowledgeBase(KnowledgeBase knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    public void setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
    }

    public SearchResultMappingContext getSearchResultMappingContext() {
        return searchResultMappingContext;
    }

    public void setSearchResultMappingContext(SearchResultMappingContext searchResultMappingContext) {
        this.searchResultMappingContext = searchResultMappingContext;
    }

}
