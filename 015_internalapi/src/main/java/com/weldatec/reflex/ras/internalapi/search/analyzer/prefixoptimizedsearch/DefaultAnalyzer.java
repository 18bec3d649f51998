/*
 * Analyzer that runs standard tokenization, lowercasing, the base class's optional dictionary
 * compound-word splitting and ASCII folding, in that order.
 */
package com.weldatec.reflex.ras.internalapi.search.analyzer.prefixoptimizedsearch;

import com.weldatec.reflex.ras.internalapi.search.analyzer.DictionaryStopwordAnalyzerBase;

import java.util.List;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public final class DefaultAnalyzer extends DictionaryStopwordAnalyzerBase {

    public DefaultAnalyzer(CharArraySet stopwords, List<String> dictionaryTerms) {
        super(stopwords, dictionaryTerms);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final StandardTokenizer src = new StandardTokenizer();
        TokenStream tok = new StandardFilter(src);
        tok = new LowerCaseFilter(tok);
        // Splitting sees lowercased text, which suits the case-insensitive dictionary. Any
        // subwords it emits are then folded along with the original token.
        tok = getDictionaryCompoundWordTokenFilter(tok);
        tok = new ASCIIFoldingFilter(tok);
        return new TokenStreamComponents(src, tok);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        TokenStream result = new StandardFilter(in);
        result = new LowerCaseFilter(result);
        // Normalization skips compound splitting, because it maps one term to one term. It still
        // folds, so normalized terms match the folded terms that createComponents produces.
        result = new ASCIIFoldingFilter(result);
        return result;
    }
}
