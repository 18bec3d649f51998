/*
 * French variant of the dictionary-aware chain. It applies the same tokenization, lowercasing,
 * optional compound splitting and ASCII folding as the default analyzer in this package. It then
 * strips elided French articles from the front of each token.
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
import org.apache.lucene.analysis.util.ElisionFilter;

public final class FrenchAnalyzer extends DictionaryStopwordAnalyzerBase {
    public FrenchAnalyzer(CharArraySet stopwords, List<String> dictionaryTerms) {
        super(stopwords, dictionaryTerms);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final StandardTokenizer src = new StandardTokenizer();
        TokenStream tok = new StandardFilter(src);
        tok = new LowerCaseFilter(tok);
        tok = getDictionaryCompoundWordTokenFilter(tok);
        tok = new ASCIIFoldingFilter(tok);
        // Uses Lucene's French article set and runs last, on text that is already lowercased and
        // folded. For example, the single token "L'École" becomes "l'école", then "l'ecole", then
        // "ecole".
        tok = new ElisionFilter(tok, org.apache.lucene.analysis.fr.FrenchAnalyzer.DEFAULT_ARTICLES);
        return new TokenStreamComponents(src, tok);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        TokenStream result = new StandardFilter(in);
        result = new LowerCaseFilter(result);
        result = new ASCIIFoldingFilter(result);
        // Query terms get the same elision, so "l'ecole" typed in a query matches the indexed
        // "ecole".
        result = new ElisionFilter(result, org.apache.lucene.analysis.fr.FrenchAnalyzer.DEFAULT_ARTICLES);
        return result;
    }
}
