/*
 * Classic query parser bound to the notation-insensitive analyzer. Before the superclass builds a
 * wildcard or prefix query, the term text is lowercased and ASCII-folded here by normalize, so
 * those patterns line up with folded index terms.
 */
package com.weldatec.reflex.ras.internalapi.search.queryparser;

import com.weldatec.reflex.ras.internalapi.search.analyzer.NotationInsensitiveAnalyzer;

import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotationInsensitiveQueryParser extends QueryParser {
    private static final Logger LOG = LoggerFactory.getLogger(NotationInsensitiveQueryParser.class);

    public NotationInsensitiveQueryParser(String field) {
        super(field, new NotationInsensitiveAnalyzer());
    }

    @Override
    protected Query getWildcardQuery(String field, String termStr) throws ParseException {
        final String searchTerm = normalize(termStr);
        return super.getWildcardQuery(field, searchTerm);
    }

    @Override
    protected Query getPrefixQuery(String field, String termStr) throws ParseException {
        final String searchTerm = normalize(termStr);
        return super.getPrefixQuery(field, searchTerm);
    }

    /**
     * Feeds the whole input to a keyword tokenizer as one token and runs it through lowercasing
     * and folding. The result is the last token text produced, so "Café*" yields "cafe*"; the
     * asterisk is not a letter, so folding leaves it alone.
     */
    String normalize(String input) {
        // Starts as the raw input, so the input comes back unchanged if no token is produced or
        // reading fails.
        String result = input;
        TokenStream stream = null;
        try (KeywordTokenizer tokenizer = new KeywordTokenizer()) {
            tokenizer.setReader(new StringReader(result));
            stream = new LowerCaseFilter(tokenizer);
            stream = new ASCIIFoldingFilter(stream);

            final CharTermAttribute charTermAttribute = stream.addAttribute(CharTermAttribute.class);
            // The TokenStream contract requires reset before the first incrementToken.
            stream.reset();

            // A keyword tokenizer emits at most one token, so this loop keeps that single
            // lowercased and folded value.
            while (stream.incrementToken()) {
                result = charTermAttribute.toString();
            }
        }
        catch (IOException e) {
            LOG.debug("Failed to filter search query token {}", result, e);
        }
        finally {
            // Try-with-resources has already closed the tokenizer by this point. closeQuietly also
            // accepts a null stream and swallows errors on close.
            IOUtils.closeQuietly(stream);
        }
        return result;
    }
}
