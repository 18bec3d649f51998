/*
 * Gives subclass analyzers a stopword set and an optional dictionary of terms. Its helper adds
 * compound-word splitting to a filter chain only when that dictionary has entries. If the list is
 * null or empty, the helper returns the incoming stream unchanged instead.
 */
package com.weldatec.reflex.ras.internalapi.search.analyzer;

import java.util.List;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.compound.DictionaryCompoundWordTokenFilter;

public abstract class DictionaryStopwordAnalyzerBase extends StopwordAnalyzerBase {
    private final List<String> dictionaryTerms;

    public DictionaryStopwordAnalyzerBase(CharArraySet stopwords, List<String> dictionaryTerms) {
        super(stopwords);
        this.dictionaryTerms = dictionaryTerms;
    }

    protected TokenFilter getDictionaryCompoundWordTokenFilter(final TokenStream input) {
        if (dictionaryTerms != null && !dictionaryTerms.isEmpty()) {
            // The second argument, true, makes dictionary lookups ignore case.
            final CharArraySet dictionary = new CharArraySet(dictionaryTerms, true);
            return new DictionaryCompoundWordTokenFilter(input, dictionary);
        }
        return (TokenFilter) input;
    }
}
