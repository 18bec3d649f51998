/*
 * Spring component that builds Lucene index writer configs and query parsers for a language code.
 * Both paths share a private builder that picks FrenchAnalyzer for "fr" and DefaultAnalyzer for
 * every other code, each given an empty stop-word set. Only index configs receive dictionary
 * terms; query parsers use the builder's empty list.
 */
package com.weldatec.reflex.ras.internalapi.search;

import com.weldatec.reflex.ras.internalapi.search.analyzer.prefixoptimizedsearch.DefaultAnalyzer;
import com.weldatec.reflex.ras.internalapi.search.analyzer.prefixoptimizedsearch.FrenchAnalyzer;
import com.weldatec.reflex.ras.internalapi.search.queryparser.NotationInsensitiveQueryParser;

import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.springframework.stereotype.Component;

@Component
public class LuceneFactory {

    private static final CharArraySet EMPTY_STOP_WORDS = CharArraySet.EMPTY_SET;

    public IndexWriterConfig createIndexWriterConfig(String languageCode, List<String> dictionaryTerms) {
        Analyzer analyzer = new AnalyzerBuilder().language(languageCode)
                .dictionaryTerms(dictionaryTerms)
                .build();
        return new IndexWriterConfig(analyzer);
    }

    public QueryParser createQueryParser(String defaultField, String languageCode) {
        // Without a language, a notation-insensitive parser is returned instead. This check must
        // come before build, because switching on a null string throws NullPointerException.
        if (languageCode == null) {
            return new NotationInsensitiveQueryParser(defaultField);
        }

        Analyzer analyzer = new AnalyzerBuilder().language(languageCode)
                .build();
        return new QueryParser(defaultField, analyzer);
    }

    private static class AnalyzerBuilder {

        private String language;
        private List<String> dictionaryTerms = Collections.emptyList();

        public AnalyzerBuilder language(String value) {
            this.language = value;
            return this;
        }

        public AnalyzerBuilder dictionaryTerms(List<String> dictionaryTerms) {
            this.dictionaryTerms = dictionaryTerms;
            return this;
        }

        public Analyzer build() {
            // Example: "fr" yields FrenchAnalyzer, while "de" or "en" falls to the default branch.
            switch (this.language) {
                case "fr":
                    return new FrenchAnalyzer(EMPTY_STOP_WORDS, dictionaryTerms);
                default:
                    return new DefaultAnalyzer(EMPTY_STOP_WORDS, dictionaryTerms);
            }
        }
    }
}
