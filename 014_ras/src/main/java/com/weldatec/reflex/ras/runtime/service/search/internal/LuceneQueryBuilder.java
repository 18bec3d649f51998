package com.weldatec.reflex.ras.runtime.service.search.internal;

import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Locale;

import org.apache.lucene.search.MatchAllDocsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Builds a Lucene query string from various search parameters.
 */
@Component
public class LuceneQueryBuilder {

    private final static Logger LOG = LoggerFactory.getLogger(LuceneQueryBuilder.class);

    /**
     * Creates a new lucene query string from the given parameters.
     * @param language language
     * @param preparedQuery the prepared query filter
     * @param categoryId category id
     * @param labelQuery label query
     * @param appendWildcard whether to append a wildcard to the label query
     * @return lucene query string
     */
    public String buildLuceneQuery(Language language,
                                   String preparedQuery,
                                   String categoryId,
                                   String labelQuery,
                                   boolean appendWildcard) {
        final StringBuilder queryBuilder = new StringBuilder();

        // append prepared variable search query (if given)
        if (preparedQuery != null && !isMatchesAll(preparedQuery)) {
            // Parentheses keep the prepared query's own OR terms grouped so the leading '+' makes
            // the whole clause required, e.g. "a OR b" becomes "+(a OR b) ".
            queryBuilder.append("+(").append(preparedQuery).append(") ");
        }

        // append context category id (if given)
        if (categoryId != null) {
            // The category id is quoted as a phrase so it is matched as a single term on the
            // category field.
            queryBuilder.append("+").append("category").append(":\"").append(categoryId).append("\" ");
        }

        // append label query of outcome translation
        if (labelQuery != null) {
            String transformedTranslationQuery = transformSearchQuery(language, labelQuery, appendWildcard);
            queryBuilder.append(transformedTranslationQuery);
        }

        final String query = queryBuilder.toString().trim();
        LOG.debug("AssessmentFactor Lucene search query: {}", query);
        return query;
    }

    /**
     * The match-all form of the prepared query adds no restriction, so it is left out instead of
     * being ANDed with the other clauses.
     */
    private boolean isMatchesAll(String preparedQuery) {
        return new MatchAllDocsQuery().toString().equals(preparedQuery);
    }

    /**
     * Transforms the label search query (= translation query): lower-cases and escapes it, treats wildcard characters,
     * splits the term/phrase into words and marks each word as mandatory.
     *
     * @param language       the optional search language, will use English locale if language is null
     * @param query         the search query
     * @param appendWildcard the flag indicating if wildcard should be appended to the search query or not
     * @return the transformed search query
     */
    private String transformSearchQuery(Language language, String query, boolean appendWildcard) {
        // Lower-casing uses the search language's locale, because case mapping differs between
        // locales; English is used when no language is given.
        final Locale locale = language != null ? language.getLocale() : Locale.ENGLISH;
        String termsOrPhrase = query.trim().toLowerCase(locale);

        // escape special lucene chars
        termsOrPhrase = escapeSpecialLuceneChars(termsOrPhrase);

        // maybe append a wildcard at the end
        if (appendWildcard && !termsOrPhrase.endsWith("*") && !termsOrPhrase.endsWith("?")) {
            termsOrPhrase += "*";
        }

        // A query that is only wildcards, such as "*" or "? *", would match every label, so the
        // label clause is dropped completely.
        if (containsOnlyWildcardChars(termsOrPhrase)) {
            // do not search for only wildcard characters...
            termsOrPhrase = "";
        } else {
            // ...but mark all the words as required (AND operator) otherwise
            termsOrPhrase = markAllWordsRequired(termsOrPhrase);
        }

        return termsOrPhrase;
    }

    private String escapeSpecialLuceneChars(String termsOrPhrase) {
        // '*' and '?' are deliberately not in this list so that they keep working as wildcards;
        // the backslash comes first so the backslashes added for later characters are not escaped
        // again.
        String specialChars = "\\+-&|!(){}[]^\"~:/";
        String escaped = termsOrPhrase;
        for (char specialChar : specialChars.toCharArray()) {
            escaped = escaped.replace(String.valueOf(specialChar), "\\" + specialChar);
        }
        return escaped;
    }

    private boolean containsOnlyWildcardChars(String query) {
        return query.replace("*", "").replace("?", "").trim().isEmpty();
    }

    /**
     * Splits only on single spaces and prefixes each word with '+', so "heart attack*" becomes
     * "+heart +attack*" and every word must match.
     */
    private String markAllWordsRequired(String termsOrPhrase) {
        final StringBuilder queryBuilder = new StringBuilder();

        String[] words = termsOrPhrase.split(" ");
        for (String word : words) {
            // consecutive spaces yield empty words, which must not become a lone '+'
            if (word.isEmpty()) {
                continue;
            }
            queryBuilder.append("+").append(word).append(" ");
        }
        return queryBuilder.toString().trim();
    }

}
