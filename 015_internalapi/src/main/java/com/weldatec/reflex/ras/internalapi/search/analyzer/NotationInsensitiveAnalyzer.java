/*
 * Builds an analyzer under which words that differ only in case or accents produce the same
 * tokens. It applies standard tokenization, then lowercasing, then folding of accented and other
 * non-ASCII letters to their ASCII equivalents. The stop filter runs with an empty set, so it
 * drops nothing. Normalization of single query terms lowercases them but does not fold.
 */
package com.weldatec.reflex.ras.internalapi.search.analyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public class NotationInsensitiveAnalyzer extends StopwordAnalyzerBase {
    public NotationInsensitiveAnalyzer() {
        super(CharArraySet.EMPTY_SET);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final StandardTokenizer src = new StandardTokenizer();
        TokenStream tok = new StandardFilter(src);
        tok = new LowerCaseFilter(tok);
        // Folding runs after lowercasing, so "Été" becomes "été" and then "ete".
        tok = new ASCIIFoldingFilter(tok);
        tok = new StopFilter(tok, this.stopwords);
        return new Analyzer.TokenStreamComponents(src, tok);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        TokenStream result = new StandardFilter(in);
        result = new LowerCaseFilter(result);
        return result;
    }
}
