/*
 * Runs a search through LuceneIndexReader and turns the resulting Lucene documents into instances
 * of the caller's result type. search first checks that the context carries a result mapper and a
 * result type, then picks an index path: a fixed assessment factor index when no language is set,
 * otherwise a chain of language-specific indices tried from most to least specific. Each document
 * is converted by creating a new result object through the type's no-argument constructor and
 * handing each field name and string value to the context's mapper. The perfect match, if present,
 * is converted the same way, and the total hit count is passed through unchanged.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.search.SearchException;
import com.weldatec.reflex.ras.api.search.SearchIndexAccessException;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.knowledgebase.CompiledKnowledgeBaseConstants.AssessmentFactorSearchIndex;
import com.weldatec.reflex.ras.runtime.engine.search.SearchContext;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResult;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class for searching the Lucene indices of knowledge bases.
 */
@Component
public class LuceneSearchHelper {

    private static final Logger LOG = LoggerFactory.getLogger(LuceneSearchHelper.class);

    /**
     * All index access in this class goes through this reader, which opens and closes an index
     * reader for each call.
     */
    @Autowired private LuceneIndexReader luceneIndexReader;

    /**
     * Execute a synchronous search for objects matching the given term.
     *
     * @param searchContext The options for the search.
     * @param <T>           The type of the search context denoting the result set type.
     * @return the result collection.
     */
    public <T> SearchResult<T> search(SearchContext<T> searchContext) throws SearchException {
        // Validation runs before any index is opened, so a context without mapper or result type
        // fails with a NullPointerException from Preconditions without touching an index.
        validateSearchContext(searchContext);

        final KnowledgeBase knowledgeBase = searchContext.getKnowledgeBase();

        final SearchResult<Document> luceneResult;
        // Only the presence of a language decides between the fallback chain and the fixed index;
        // the search term plays no part here.
        if (isLanguageSearch(searchContext)) {
            luceneResult = searchInIndexWithFallback(knowledgeBase, searchContext);
        }
        else {
            // Without a language, the default assessment factor index is used:
            final String indexPath = "/searchindices/AssessmentFactor";
            luceneResult = searchInIndex(knowledgeBase, indexPath, searchContext);
        }

        return convertSearchResult(searchContext, luceneResult);
    }

    /**
     * Searches the index for language, variant and dialect first and falls back to less specific indices.
     */
    @Deprecated
    private <T> SearchResult<Document> searchInIndexWithFallback(KnowledgeBase knowledgeBase, SearchContext<T> searchContext) {
        final Language language = searchContext.getSearchParameters().getLanguage();

        // 1) Language, variant and dialect
        String indexPath = AssessmentFactorSearchIndex.getIndexClasspath(
            language.getLanguageId(), language.getVariantId().orNull(), language.getDialectId().orNull()
        );

        // Only SearchIndexAccessException, which the reader raises when an index directory cannot
        // be loaded or opened, leads to the fallback; any other exception from the search reaches
        // the caller.
        try {
            return searchInIndex(knowledgeBase, indexPath, searchContext);
        } catch (SearchIndexAccessException e) {
            LOG.debug("Failed to access search index '{}' for language key '{}'. Trying fallback...", indexPath, language);

            // 2) Language and variant
            if (!indexPath.equals(AssessmentFactorSearchIndex.getIndexClasspath(language.getLanguageId(), language.getVariantId().orNull(), null))) {
                indexPath = AssessmentFactorSearchIndex.getIndexClasspath(language.getLanguageId(), language.getVariantId().orNull(), null);
                try {
                    return searchInIndex(knowledgeBase, indexPath, searchContext);
                } catch (SearchIndexAccessException e1) {
                    LOG.debug("Failed to access search index '{}' for language key '{}'.  Trying fallback...", indexPath, language);
                }
            }

            // 3) Language only
            if (!indexPath.equals(AssessmentFactorSearchIndex.getIndexClasspath(language.getLanguageId(), null, null))) {
                indexPath = AssessmentFactorSearchIndex.getIndexClasspath(language.getLanguageId(), null, null);
                try {
                    return searchInIndex(knowledgeBase, indexPath, searchContext);
                } catch (SearchIndexAccessException e1) {
                    LOG.debug("Failed to access search index '{}' for language key '{}'", indexPath, language);
                }
            }

            // At this point we can't search in any indexes! We just return an empty SearchResult:
            LOG.debug("Failed to access search index '{}' for language key '{}'. Returning empty SearchResult", indexPath, language);
            // When every index fails to open, the search ends quietly with zero hits, no documents
            // and no perfect match instead of raising an error.
            return new SearchResult<>(0, Collections.emptyList(), Optional.empty());
        }
    }

    private <T> SearchResult<Document> searchInIndex(KnowledgeBase knowledgeBase, String indexPath, SearchContext<T> searchContext) {
        LOG.debug("Searching objects from Lucene index of {} under '{}'. Term: '{}'", knowledgeBase, indexPath, searchContext.getSearchParameters().getSearchTerm());
        return luceneIndexReader.search(searchContext, indexPath);
    }

    private void validateSearchContext(SearchContext<?> searchContext) {
        Preconditions.checkNotNull(searchContext.getSearchResultMapper(), "searchResultMapper");
        Preconditions.checkNotNull(searchContext.getResultType(), "resultType");
    }

    private <T> SearchResult<T> convertSearchResult(SearchContext<T> searchContext, SearchResult<Document> searchResult) {
        // The capacity is only a sizing hint: the total hit count can exceed the page, while the
        // list receives just the page's documents.
        final Collection<T> convertedDocuments = new ArrayList<>(searchResult.totalNumberOfHits);
        for (final Document document : searchResult.documents) {
            convertedDocuments.add(convertSearchResultDocument(searchContext, document));
        }

        // On the first page with perfect match on top, the same Lucene document is also in the
        // page list, and each conversion yields a separate result object.
        final Optional<T> convertedPerfectMatch = searchResult.perfectMatch
            .map(perfectMatchDocument -> convertSearchResultDocument(searchContext, perfectMatchDocument));
        return new SearchResult<>(searchResult.totalNumberOfHits, convertedDocuments, convertedPerfectMatch);
    }

    private <T> T convertSearchResultDocument(SearchContext<T> searchContext, Document document) {
        final T convertedDocument;
        try {
            // Reflective failures, such as a missing accessible no-argument constructor, are
            // wrapped in a SearchException naming the result type.
            convertedDocument = searchContext.getResultType().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SearchException(String.format("Unable to instantiate result type '%s'", searchContext.getResultType().getName()), e);
        }

        // A field name that occurs more than once in a document is passed to the mapper once for
        // each occurrence, in the document's field order.
        for (final IndexableField field : document.getFields()) {
            searchContext.getSearchResultMapper().map(convertedDocument, field.name(), field.stringValue(), searchContext.getSearchResultMappingContext());
        }

        return convertedDocument;
    }

    private boolean isLanguageSearch(SearchContext<?> searchContext) {
        return searchContext.getSearchParameters().getLanguage() != null;
    }
}
