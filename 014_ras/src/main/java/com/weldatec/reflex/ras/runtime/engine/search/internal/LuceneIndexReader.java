package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.search.SearchException;
import com.weldatec.reflex.ras.api.search.SearchIndexAccessException;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseDeployedEvent;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseUndeployedEvent;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.search.LuceneFactory;
import com.weldatec.reflex.ras.runtime.engine.search.SearchContext;
import com.weldatec.reflex.ras.runtime.engine.search.SearchParameters;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResult;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Provides access to a {@link org.apache.lucene.index.IndexReader} by caching the underlying directory reference in
 * an LRU cache using a {@link LoadingCache}.
 */
@Component
public class LuceneIndexReader extends CacheLoader<KnowledgeBaseDirectoryId, KnowledgeBaseDirectory> {

    private static final Logger LOG = LoggerFactory.getLogger(LuceneIndexReader.class);

    /**
     * Default cache maximum size. Each knowledge base/{@link Directory} pair is one cache key.
     */
    private static final int DEFAULT_MAX_CACHE_SIZE = 40;

    @Autowired private LuceneFactory luceneFactory;
    private final LoadingCache<KnowledgeBaseDirectoryId, KnowledgeBaseDirectory> directoryCache;

    @Autowired
    private KnowledgeBaseRepository knowledgeBaseRepository;

    public LuceneIndexReader() {
        // The cache uses this component as its own loader. It holds at most DEFAULT_MAX_CACHE_SIZE
        // knowledge base/index path keys and evicts the least recently used key beyond that. Only
        // the directory is cached; a fresh reader is opened on it for every search.
        this.directoryCache = CacheBuilder.newBuilder().maximumSize(DEFAULT_MAX_CACHE_SIZE).build(this);
    }

    /**
     * Executes a synchronous search for any {@link Document} matching the search options set in the given
     * {@link SearchContext#getSearchParameters()}.
     *
     * @param searchContext The options for the search.
     * @param indexPath The path to the Lucene index that is searched.
     *
     * @return The lucene {@link Document documents} resulting from the search.
     */
    public SearchResult<Document> search(SearchContext<?> searchContext, String indexPath) {
        // The reader is opened, and the index path resolved through the cache, before the query
        // parser is built. A missing index therefore fails with SearchIndexAccessException before
        // any parsing, and LuceneSearchHelper relies on that exception type to try its fallback
        // indices.
        final IndexReader reader = openReader(searchContext.getKnowledgeBase(), indexPath);
        try {
            final DocumentSearcher searcher = new DocumentSearcher(
                    reader, createQueryParser(searchContext), searchContext);

            // This fetches only offset + page size hits. For example, offset 20 with page size 10
            // yields at most 30 scoreDocs, while totalHits still counts every match in the index.
            final TopDocs allMatches = searcher.searchAllMatches();
            // The perfect match search is capped at the total hit count. With zero hits it is skipped
            // entirely and returns empty.
            final Optional<ScoreDoc> perfectMatch = searcher.searchPerfectMatch(allMatches.totalHits);
            // The range starts as [0; scoreDocs.length - 1] and is then clamped to begin at the page
            // offset. In the example above it becomes [20; 29]. With fewer hits than the offset, start
            // exceeds end and nothing is resolved.
            final DocumentRange documentRange = DocumentRange.of(allMatches).startAt(searcher.currentPageOffset());
            final List<Document> documents = new ArrayList<>();

            // If a perfect match is requested and exists, we have to perform some additional work:
            if (searcher.isPerfectMatchOnTopRequested() && perfectMatch.isPresent()) {
                // Locate perfectMatch
                final DocumentSearcher.DocumentLocation perfectMatchLocation = searcher.locationOf(perfectMatch.get()).within(allMatches);

                // Page arithmetic for a 10-item page at offset 20, range [20;29]. If the match is on
                // this page, the start moves to [19;29], and excluding the match leaves 10 documents.
                // If the match lies on a later page, it is not in the range, so the end also moves,
                // giving [19;28], again 10. On the first page the start is clamped at 0: [0;9] minus
                // the match gives 9, plus the match on top makes 10; a later match gives [0;8] plus
                // the match on top, also 10.
                if (perfectMatchLocation != DocumentSearcher.DocumentLocation.PrecedingPages) {
                    // Move the start of the document range one position to the left:
                    documentRange.shiftStart(-1);

                    // A special case occurs when the perfect match lies beyond the current page.
                    // In such a scenario, the endIndex is shifted to the left as well.
                    if (perfectMatchLocation == DocumentSearcher.DocumentLocation.SubsequentPages) {
                        documentRange.shiftEnd(-1);
                    }
                }

                // A perfect match can be found anywhere, but it is only added on top of the page results when
                // we are on the first page.
                if (searcher.isOnFirstPage()) {
                    // Only on the first page is the perfect match put in front. On later pages the
                    // one-position shift above still applies, so pages do not overlap the first page's
                    // extra entry.
                    documents.add(searcher.resolveDocument(perfectMatch.get()));
                }

                // Finally add remaining page results, except for the potentially occurring perfect match, which is
                // filtered out to avoid duplication:
                documents.addAll(searcher.resolveDocuments(allMatches, documentRange, DocumentSearcher.exclude(perfectMatch.get())));
            }
            else {
                // Fast path: Just add all possible page results, as we are not dealing with perfect match additional
                // handling:
                documents.addAll(searcher.resolveDocuments(allMatches, documentRange));
            }

            // totalHits is a long, and SearchResult carries an int. This check runs after the page
            // documents are resolved, and it is what makes the cast below lossless.
            if (allMatches.totalHits > Integer.MAX_VALUE) {
                throw new SearchException("Unexpected high number of matches: " + allMatches.totalHits);
            }

            // Finally, as last step, set the perfect match itself:
            final Optional<Document> perfectMatchDoc = perfectMatch.map(searcher::resolveDocument);

            return new SearchResult<>((int) allMatches.totalHits, documents, perfectMatchDoc);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                LOG.warn("Unable to close index reader for dir '{}'", indexPath, e);
            }
        }
    }

    private QueryParser createQueryParser(SearchContext<?> searchContext) {
        // TODO: Field name should be configurable
        final String searchFieldName = "synonyms";
        SearchParameters searchParameters = searchContext.getSearchParameters();
        Language language = searchParameters.getLanguage();
        QueryParser queryParser = luceneFactory.createQueryParser(searchFieldName,
                (language == null) ? null : language.getLanguageId());
        // Leading wildcards must be allowed, because a blank search term is turned into the bare
        // query "*".
        queryParser.setAllowLeadingWildcard(true);
        return queryParser;
    }

    private IndexReader openReader(KnowledgeBase knowledgeBase, String indexPath) throws SearchException {
        try {
            final Directory directory = getDirectory(knowledgeBase, indexPath);
            // A new reader is opened on the cached directory for each search, so every search sees
            // the index as it is at that moment.
            return DirectoryReader.open(directory);
        } catch (ExecutionException | IOException e) {
            // Both cache loading failures and I/O failures are reported as
            // SearchIndexAccessException. The language fallback in LuceneSearchHelper catches
            // exactly this type.
            throw new SearchIndexAccessException("Unable to open index reader for dir '%s'", e, indexPath);
        }
    }

    private Directory getDirectory(KnowledgeBase knowledgeBase, String indexPath) throws ExecutionException {
        final KnowledgeBaseDirectoryId key = new KnowledgeBaseDirectoryId(knowledgeBase, indexPath);
        return directoryCache.get(key);
    }

    @Override
    public KnowledgeBaseDirectory load(KnowledgeBaseDirectoryId cacheKey) throws Exception {
        LOG.debug("Load knowledgebase directory {} into cache", cacheKey);
        return new KnowledgeBaseDirectory(cacheKey.getKnowledgeBase(), cacheKey.getIndexPath());
    }

    @EventListener
    public void knowledgeBaseRegistered(KnowledgeBaseDeployedEvent event) {
        // This fails if the deployed knowledge base is not in the repository. That failure happens
        // before the try block, so it is not wrapped in the message below.
        final KnowledgeBase knowledgeBase = knowledgeBaseRepository.findOrFail(event.getKnowledgeBaseId());
        try {
            LOG.info("Reading and caching Lucene search indices from knowledge base '{}'", knowledgeBase);
            // Each directory under /searchindices is loaded into the cache ahead of time, so the
            // first search does not pay the load cost. Plain files in that folder are skipped.
            for (final KnowledgeBaseResource indexDir : getSearchIndexDirectories(knowledgeBase)) {
                LOG.debug("Reading and caching Lucene search index directory '{}' from knowledge base '{}'", indexDir, knowledgeBase);
                getDirectory(knowledgeBase, indexDir.getPath());
            }
        } catch (ExecutionException | RuntimeException | IOException e) {
            // Any failure while warming the cache is rethrown unchecked and escapes the event
            // listener.
            throw new RuntimeException(String.format("Failed to read and cache lucene search indices from knowledge base %s.", knowledgeBase.getId()), e);
        }
    }

    private Collection<KnowledgeBaseResource> getSearchIndexDirectories(KnowledgeBase knowledgeBase) throws IOException {
        final List<KnowledgeBaseResource> dirs = new LinkedList<>();
        for (final KnowledgeBaseResource resource : knowledgeBase.getResources("/searchindices")) {
            if (resource.isDirectory()) {
                dirs.add(resource);
            }
        }
        return dirs;
    }

    @EventListener
    public void knowledgeBaseUnregistered(KnowledgeBaseUndeployedEvent event) {
        // Remove all related directories from cache
        final KnowledgeBaseId knowledgeBaseId = event.getKnowledgeBaseId();
        final List<KnowledgeBaseDirectoryId> toInvalidate = new LinkedList<>();
        // Matching keys are collected first and invalidated afterwards in one batch, rather than
        // removed while the key set view is being iterated. Keys are matched on knowledge base id,
        // so every index path of that knowledge base is dropped.
        for (KnowledgeBaseDirectoryId id : directoryCache.asMap().keySet()) {
            if (id.getKnowledgeBase().getId().equals(knowledgeBaseId)) {
                toInvalidate.add(id);
            }
        }

        if (!toInvalidate.isEmpty()) {
            LOG.info("Removing {} Lucene index directories for knowledge base {} from cache", toInvalidate.size(), knowledgeBaseId);
            directoryCache.invalidateAll(toInvalidate);
        }
    }

    /**
     * Searches documents based on configured search parameters.
     */
    public static final class DocumentSearcher {

        private static final int SEARCH_MAX_HITS = 1000;
        private static final boolean NO_MAX_SCORE = false;
        private static final boolean NO_DOC_SCORES = false;

        private final IndexSearcher searcher;
        private final Query searchTermQuery;
        private final String perfectMatchSearchTerm;
        private final boolean isPerfectMatchOnTopRequested;
        private final int currentPageOffset;
        private final int maxHitsPerPage;

        private final String translationLengthFieldName;
        private final String translationFieldName;
        private final String collationKeyName;

        enum DocumentLocation { PrecedingPages, CurrentPage, SubsequentPages }

        /**
         * Excludes all documents from matching when they equal the given excludedScoreDoc.
         * @param excludedScoreDoc The doc that should be filtered out.
         * @return predicate that identifies all given {@link ScoreDoc}s that do not equal the doc given
         * to the surrounding function.
         */
        public static Predicate<ScoreDoc> exclude(ScoreDoc excludedScoreDoc) {
            return scoreDoc -> scoreDoc.doc != excludedScoreDoc.doc;
        }

        private DocumentSearcher(IndexReader reader, QueryParser queryParser, SearchContext<?> searchContext) {
            SearchParameters searchParameters = searchContext.getSearchParameters();
            this.searcher = new IndexSearcher(reader);

            final String searchTerm      = searchParameters.getSearchTerm();
            // A null or whitespace-only term becomes "*", which turns it into a match-all search
            // instead of a parse error.
            final String editedSearchTerm = (searchTerm == null || searchTerm.trim().equals("")) ? "*" : searchTerm;
            try {
                this.searchTermQuery = queryParser.parse(editedSearchTerm);
            } catch (ParseException e) {
                throw new SearchException("Unable to parse seach term '%s'", e, editedSearchTerm);
            }
            this.perfectMatchSearchTerm = searchParameters.getPerfectMatchSearchTerm();
            this.isPerfectMatchOnTopRequested = searchParameters.isPerfectMatchOnTop();

            this.currentPageOffset = searchParameters.getPagingOffset();
            // A page size of zero or less falls back to SEARCH_MAX_HITS, which is 1000.
            this.maxHitsPerPage = (searchParameters.getPagingMaxPageSize() > 0) ? searchParameters.getPagingMaxPageSize() : SEARCH_MAX_HITS;

            this.translationLengthFieldName = "translationLength";
            this.translationFieldName = "translation";
            this.collationKeyName = "collationKey";
        }

        /**
         * Resolve document (i.e. get lucene {@link Document} from {@link IndexSearcher}).
         *
         * @param document The document reference to resolve.
         * @return The resolved document.
         */
        public Document resolveDocument(ScoreDoc document) {
            try {
                return searcher.doc(document.doc);
            } catch (IOException e) {
                throw new SearchException("Error retrieving document", e);
            }
        }

        /**
         * Resolves given range of {@link ScoreDoc} document references to {@link Document} objects.
         * @param topDocs The document references to resolve.
         * @param documentRange      The range of document indexes to resolve.
         * @return The resolved list.
         */
        public List<Document> resolveDocuments(TopDocs topDocs, DocumentRange documentRange) {
            final List<Document> documents = new ArrayList<>();

            // The end index is inclusive. A range from an empty result is [0;-1], so the loop does
            // not run.
            for (int i = documentRange.startIndex; i <= documentRange.endIndex; i++) {
                documents.add(resolveDocument(topDocs.scoreDocs[i]));
            }

            return documents;
        }

        /**
         * Resolves the {@link ScoreDoc} document references within the given range of the raw top document
         * references to {@link Document} objects, skipping those rejected by the given predicate.
         *
         * @param topDocs The document references to resolve.
         * @param documentRange The range of document indexes to resolve.
         * @param docPredicate A predicate to decide whether a given {@link ScoreDoc} should be included in the result or not.
         * @return The resolved list.
         */
        public List<Document> resolveDocuments(TopDocs topDocs, DocumentRange documentRange, Predicate<ScoreDoc> docPredicate) {
            final List<Document> documents = new ArrayList<>();

            for (int i = documentRange.startIndex; i <= documentRange.endIndex; i++) {
                final ScoreDoc scoreDoc = topDocs.scoreDocs[i];
                // The predicate is checked per position, so a document excluded from the range
                // leaves the page one entry shorter.
                if (docPredicate.apply(scoreDoc)) {
                    documents.add(resolveDocument(topDocs.scoreDocs[i]));
                }
            }

            return documents;
        }

        /**
         * @return Flag indicating if a perfect match is requested to be always displayed on the top.
         */
        public boolean isPerfectMatchOnTopRequested() {
            return isPerfectMatchOnTopRequested;
        }

        /**
         * @return True if we are currently on the first page.
         */
        public boolean isOnFirstPage() {
            return currentPageOffset == 0;
        }

        /**
         * @return Current page offset used in this search.
         */
        public int currentPageOffset() {
            return this.currentPageOffset;
        }

        /**
         * Searches the documents matching the configured query up to the end of the current page, sorted by
         * collation key.
         *
         * <p>Whether a perfect match lies inside the current page needs to be verified using
         * further {@link #locationOf(ScoreDoc)}-based analysis of the result.</p>
         *
         * @return The top documents matching the configured query, up to the end of the current page.
         */
        public TopDocs searchAllMatches() {
            try {
                // Hits before the current page are fetched as well, so the locator can tell
                // whether a document lies on a preceding page. For example, offset 40 with page
                // size 20 requests 60 hits.
                final int numberOfHits = this.currentPageOffset + this.maxHitsPerPage;

                // Results are ordered by the collation key field, not by relevance. Scores are not
                // computed, as the two trailing flags show.
                final Sort sort = new Sort(new SortField(this.collationKeyName, SortField.Type.STRING));
                return this.searcher.search(this.searchTermQuery, numberOfHits, sort, NO_MAX_SCORE, NO_DOC_SCORES);
            } catch (IOException e) {
                throw new SearchException("Error during search using query '%s'", e, searchTermQuery);
            }
        }

        /**
         * Searches a perfect match for the perfect match search term of the search parameters. When no such term
         * is set, an empty {@link Optional} is returned.
         *
         * @param maxHits The maximal number of hits to use for perfect match search.
         * @return the perfect match document reference or empty {@link Optional} if none was found.
         */
        public Optional<ScoreDoc> searchPerfectMatch(long maxHits) {
            if (maxHits == 0) {
                // No point continuing if max hits are zero
                return Optional.empty();
            }

            if (!hasPerfectMatchSearchTerm()) {
                return Optional.empty();
            }

            TopDocs searchResult;
            final Query query = getPerferctMatchQuery();
            // The long hit count is clamped to int range, as the search API requires an int count.
            final int intMaxHits = (int) Math.min(Integer.MAX_VALUE, maxHits);

            try {
                searchResult = searcher.search(query, intMaxHits);
                return extractBestMatching(searchResult, perfectMatchSearchTerm);
            } catch (IOException e) {
                throw new SearchException("Error during search using query '%s'", e, query);
            }
        }

        /**
         * Creates a locator for a given document, but it does not yet determine the actual location. To do this, call
         * {@link DocumentLocator#within(TopDocs)} on the instance.
         *
         * @param documentToLocate The document reference to analyze the location of.
         * @return The document locator for given document.
         */
        public DocumentLocator locationOf(ScoreDoc documentToLocate) {
            return new DocumentLocator(documentToLocate, this.currentPageOffset);
        }

        private boolean hasPerfectMatchSearchTerm() {
            return (perfectMatchSearchTerm != null && !perfectMatchSearchTerm.isEmpty());
        }

        private Query getPerferctMatchQuery() {
            BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();

            // Only documents whose indexed translation length equals the perfect match term's
            // length and that also match the main search query are candidates. For "Abc", that
            // means documents with length 3.
            queryBuilder.add(IntPoint.newExactQuery(translationLengthFieldName, perfectMatchSearchTerm.length()), BooleanClause.Occur.MUST)
                .add(searchTermQuery, BooleanClause.Occur.MUST);

            return queryBuilder.build();
        }

        private Optional<ScoreDoc> extractBestMatching(TopDocs documents, String exactTranslation) {
            if (documents.scoreDocs.length == 0) {
                return Optional.empty();
            }

            ScoreDoc bestMatchingDocument = null;
            int bestDistance = Integer.MAX_VALUE;

            for (int i = 0; i < documents.scoreDocs.length; i++) {
                final ScoreDoc document = documents.scoreDocs[i];
                final String translation = resolveDocument(document).get(translationFieldName);
                // Only translations equal to the term, ignoring case, pass this check. The
                // distance below then counts only case differences, for example "Abc" against
                // "abc" gives 1.
                if (!exactTranslation.equalsIgnoreCase(translation)) {
                    // Only translations equal to the term, ignoring case, are candidates:
                    continue;
                }

                int distance = DocumentSearcher.hammingDistance(exactTranslation, translation);
                if (distance == 0) {
                    bestMatchingDocument = document;
                    // Early abort on perfect match:
                    break;
                }
                else if (distance < bestDistance) {
                    // We found a candidate, that is closer to perfect match hamming distance than the others:
                    bestMatchingDocument = document;
                    bestDistance = distance;
                }
            }

            // This is empty when no candidate's translation equalled the term, even if the search
            // returned hits. Among equal distances, the first document in hit order wins.
            return Optional.ofNullable(bestMatchingDocument);
        }

        private static int hammingDistance(String referenceText, String text) {
            // For strings of different length, the length difference is added to the distance.

            byte[] referenceBytes = referenceText.getBytes(StandardCharsets.UTF_8);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The distance compares UTF-8 bytes, not characters. For example, "abc" against "aBcd"
            // gives a length difference of 1 plus 1 differing byte, a distance of 2.
            int distance = Math.abs(referenceBytes.length - bytes.length);

            for (int i = 0; i < Math.min(referenceBytes.length, bytes.length); i++) {
                if (referenceBytes[i] != bytes[i]) {
                    distance++;
                }
            }

            return distance;
        }

        /**
         * Helper class to reason about whether the perfect match is positioned before, within or after the
         * current page.
         */
        public static final class DocumentLocator {
            private final ScoreDoc documentToLocate;
            private final int currentPageOffset;

            private DocumentLocator(ScoreDoc documentToLocate, int currentPageOffset) {
                this.documentToLocate = documentToLocate;
                this.currentPageOffset = currentPageOffset;
            }

            /**
             * Locates the document in the given top documents. Returns the encompassing page relative to the current page.
             *
             * @param allDocumentsUpToCurrentPage All documents up to the current page.
             * @return The document location, either
             * {@link DocumentLocation#PrecedingPages}, {@link DocumentLocation#CurrentPage} or
             * {@link DocumentLocation#SubsequentPages} relative to the current page denoted by the search parameters.
             */
            public DocumentLocation within(TopDocs allDocumentsUpToCurrentPage) {
                // Documents are compared by their document id:
                int indexOfDocumentToLocate = -1;
                final ScoreDoc[] documents = allDocumentsUpToCurrentPage.scoreDocs;
                for (int i = 0; i < documents.length; i++) {
                    if (documentToLocate.doc == documents[i].doc) {
                    indexOfDocumentToLocate = i;
                    break;
                    }
                }

                // Only hits up to the end of the current page are examined, so a document that is
                // not found there can only lie on a later page.
                if (indexOfDocumentToLocate < 0) {
                    // Not found up to the current page:
                    return DocumentLocation.SubsequentPages;
                }
                else if (indexOfDocumentToLocate < currentPageOffset) {
                    return DocumentLocation.PrecedingPages;
                }
                else  {
                    return DocumentLocation.CurrentPage;
                }
            }
        }
    }


    /**
     * An iterable range of documents within a section of the documents found by a {@link DocumentSearcher#searchAllMatches()}.
     *
     * <p>The range corresponds to the current visible page results.</p>
     */
    public static final class DocumentRange {

        private final int minStartIndex;
        private final int maxEndIndex;

        private int startIndex;
        private int endIndex;

        /**
         * Creates a complete document range denoting the entire given top docs.
         *
         * @param topDocs The top docs to determine the range for.
         * @return The document range for all given top docs.
         */
        public static DocumentRange of(TopDocs topDocs) {
            // An empty result gives [0;-1], which is a valid empty range because every loop over
            // it uses an inclusive end.
            return new DocumentRange(0, (topDocs.scoreDocs.length - 1), 0, (topDocs.scoreDocs.length - 1));
        }

        private DocumentRange(int minStartIndex, int maxEndIndex, int startIndex, int endIndex) {
            this.minStartIndex = minStartIndex;
            this.maxEndIndex = maxEndIndex;

            update(startIndex, endIndex);
        }

        private void update(int startIndex, int endIndex) {
            // Every change is clamped to the bounds set at creation, so shifts can never reach
            // outside scoreDocs. The start may still end up greater than the end, which yields an
            // empty range.
            this.startIndex = Math.max(minStartIndex, startIndex);
            this.endIndex = Math.min(maxEndIndex, endIndex);
        }

        /**
         * Adjusts starting index of range to new position.
         *
         * @param startIndex new starting index for range
         * @return This {@link DocumentRange}.
         */
        public DocumentRange startAt(int startIndex) {
            update(startIndex, this.endIndex);
            return this;
        }

        /**
         * Shift the document index range in pointer step units.
         *
         * @param signedPositions Positions to shift, either negative (left) or positive (right).
         * @return This {@link DocumentRange}.
         */
        public DocumentRange shift(int signedPositions) {
            update(startIndex+signedPositions, endIndex+signedPositions);
            return this;
        }

        /**
         * Shift the <em>start</em> index by given positions.
         *
         * @param signedPositions Positions to shift, either negative (left) or positive (right).
         * @return This {@link DocumentRange}.
         */
        public DocumentRange shiftStart(int signedPositions) {
            update(startIndex+signedPositions, endIndex);
            return this;
        }

        /**
         * Shift the <em>end</em> index by given positions.
         *
         * @param signedPositions Positions to shift, either negative (left) or positive (right).
         * @return This {@link DocumentRange}.
         */
        public DocumentRange shiftEnd(int signedPositions) {
            update(startIndex, endIndex+signedPositions);
            return this;
        }

        @Override
        public String toString() {
            return "[" + startIndex + ";" + endIndex + "]";
        }
    }
}
