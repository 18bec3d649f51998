/*
 * Supplies the assessment part of the sample knowledge base in two steps. The first addTo puts
 * questions, a result attribute, result types, a health form and the flex rule id into the master
 * data. The second writes the DRL rules, the flex rule file and the Lucene search indices into the
 * archive. The indices are built from the assessment factors the descriptor holds, so the
 * descriptor must be complete before the archive step. Each index is written into an in-memory
 * directory and then copied file by file into the archive.
 */
package com.weldatec.reflex.ras.app.kb;

import com.weldatec.reflex.ras.internalapi.knowledgebase.CompiledKnowledgeBaseConstants.AssessmentFactorSearchIndex;
import com.weldatec.reflex.ras.internalapi.knowledgebase.CompiledKnowledgeBaseConstants.FlexRule;
import com.weldatec.reflex.ras.internalapi.language.DeclarativeStatementTranslations;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ApplicationFormDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.FormGroupDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.search.LuceneFactory;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * What the assessment jobs read in the sample knowledge base: the health form of each product with a
 * search question for the medical history and a smoker question, the ratings, the DRL rules that rate
 * the assessment factors ({@code assessment.drl}), the flex rule that aggregates a product's rating
 * ({@code ProductRating.flex}) and the Lucene indices of the assessment factors.
 */
public final class AssessmentContent {

    public static final String FORM_GROUP = "Health";
    /** Search question for assessment factors of the category {@link SampleKnowledgeBase#CATEGORY}. */
    public static final String SEARCH_QUESTION = "MedicalHistory";
    public static final String SMOKER_QUESTION = "Smoker";
    public static final String FLEX_RULE = "ProductRating";
    public static final String STANDARD = "Standard";
    public static final String EXTRA = "Extra";
    public static final String DECLINE = "Decline";
    /**
     * Name of the result attribute; only the Extra result type carries it.
     */
    public static final String EXTRA_MORTALITY = "ExtraMortality";
    /** Languages with a search index; a search in any other language finds nothing. */
    public static final List<String> INDEXED_LANGUAGES =
            List.of(SampleKnowledgeBase.ENGLISH, SampleKnowledgeBase.GERMAN);

    /**
     * Classpath folder holding assessment.drl and the flex rule file, which resource reads from.
     */
    private static final String RESOURCES = "/com/weldatec/reflex/ras/app/kb/";

    private AssessmentContent() {
    }

    /** Adds questions, form, ratings and the flex rule ids of the products to the master data. */
    public static void addTo(KnowledgeBaseDescriptor kb) {
        // Answer values of the boolean smoker question: true and false, labelled Yes/No in English
        // and Ja/Nein in German.
        Map<String, TranslationDescriptor> yes = translations("true", "Yes", "Ja");
        Map<String, TranslationDescriptor> no = translations("false", "No", "Nein");
        // The smoker question is a boolean with those labels and has no search query.
        kb.addAssessmentVariable(question(SMOKER_QUESTION, new BooleanDataTypeDescriptor(yes, no), null,
                "Do you smoke?", "Rauchen Sie?"));
        // The search question's query restricts the answerable factors to the sample category.
        kb.addAssessmentVariable(question(SEARCH_QUESTION, new AssessmentFactorSearchDataTypeDescriptor(),
                new SearchAssessmentVariableQuery("category:" + SampleKnowledgeBase.CATEGORY),
                "Which illnesses have you had?", "Welche Krankheiten hatten Sie?"));

        // Percentage attribute of the Extra result, rounded half up; the assessment test reads 50
        // for diabetes without smoking.
        ResultAttributeDescriptor extraMortality = new ResultAttributeDescriptor(EXTRA_MORTALITY,
                new NumberDataTypeDescriptor("Percent", RoundingMode.HALF_UP, 0, 0, OneUnit.ONE),
                translations(EXTRA_MORTALITY, "Extra mortality", "Übersterblichkeit"));
        kb.addResultAttribute(extraMortality);
        // Standard and Decline carry no attributes.
        kb.addResultType(new ResultTypeDescriptor(STANDARD, Collections.emptyList(),
                translations(STANDARD, "Standard", "Normal")));
        kb.addResultType(new ResultTypeDescriptor(EXTRA, List.of(extraMortality),
                translations(EXTRA, "Extra premium", "Zuschlag")));
        kb.addResultType(new ResultTypeDescriptor(DECLINE, Collections.emptyList(),
                translations(DECLINE, "Decline", "Ablehnung")));

        // One form serves all products. It copies the question scenarios the descriptor holds at
        // this moment, so scenarios added later are not part of it.
        ApplicationFormDescriptor form = new ApplicationFormDescriptor(FORM_GROUP,
                new ArrayList<>(kb.getQuestionScenarios()),
                new FormGroupDescriptor(FORM_GROUP, translations(FORM_GROUP, "Health", "Gesundheit")));
        // Every product present now gets the same form instance and the flex rule id; products
        // added later get neither.
        for (InsuranceProductDescriptor product : kb.getInsuranceProducts()) {
            product.getApplicationForms().add(form);
            product.getFlexRuleIds().add(FLEX_RULE);
        }
    }

    /** Adds the rules, the flex rule and the search indices (built from {@code kb}) to the archive. */
    public static KnowledgeBaseArchiveBuilder addTo(KnowledgeBaseArchiveBuilder archive, KnowledgeBaseDescriptor kb) {
        // The flex rule file is stored as raw bytes under the flex rule folder, while the DRL is
        // added as text.
        String flexRule = FLEX_RULE + FlexRule.FILE_EXTENSION;
        archive.rules("assessment.drl", new String(resource("assessment.drl"), StandardCharsets.UTF_8))
                .entry(FlexRule.PARENT_DIR + "/" + flexRule, resource(flexRule));
        // the index without language suffix serves searches without a language, such as by id
        addSearchIndex(archive, kb, SampleKnowledgeBase.ENGLISH,
                AssessmentFactorSearchIndex.MODEL_ID_ASSESSMENT_FACTOR);
        // Then one index per indexed language, under the directory derived for that language.
        // English is thus indexed twice, once in each directory.
        for (String language : INDEXED_LANGUAGES) {
            addSearchIndex(archive, kb, language, AssessmentFactorSearchIndex.getIndexDir(language, null, null));
        }
        return archive;
    }

    /**
     * One document per assessment factor, with the fields the runtime reads: {@code synonyms} searched,
     * {@code id}, {@code category} and {@code translation} stored, {@code translationLength} for the
     * perfect match and {@code collationKey} for the order.
     */
    private static void addSearchIndex(KnowledgeBaseArchiveBuilder archive, KnowledgeBaseDescriptor kb, String language,
            String indexDir) {
        // The in-memory directory is closed by this outer try, after its files have been copied.
        try (Directory directory = new RAMDirectory()) {
            // Closing the writer at the end of this inner try commits the documents, so the copy
            // below sees a complete index.
            try (IndexWriter writer = new IndexWriter(directory,
                    new LuceneFactory().createIndexWriterConfig(language, Collections.emptyList()))) {
                for (AssessmentFactorDescriptor factor : kb.getAssessmentFactors()) {
                    // Every factor needs a translation in each language being indexed; a missing
                    // one makes get return null and this line throw.
                    String label = factor.getTranslations().get(language).getMainTranslation();
                    Document document = new Document();
                    document.add(new TextField(AssessmentFactorSearchIndex.FIELD_NAME_ID, factor.getName(),
                            Field.Store.YES));
                    document.add(new TextField(AssessmentFactorSearchIndex.FIELD_NAME_CATEGORY,
                            factor.getAssessmentCategory().getName(), Field.Store.YES));
                    document.add(new TextField(AssessmentFactorSearchIndex.FIELD_NAME_TRANSLATION, label,
                            Field.Store.YES));
                    // The label is also the only synonym, indexed but not stored, so searches
                    // match on the label's words.
                    document.add(new TextField(AssessmentFactorSearchIndex.FIELD_NAME_SYNONYMS, label, Field.Store.NO));
                    // The label's length in chars, indexed as an int point.
                    document.add(new IntPoint(AssessmentFactorSearchIndex.FIELD_NAME_TRANSLATION_LENGTH,
                            label.length()));
                    // Lower-cased with the default locale, so the order it gives ignores case.
                    document.add(new SortedDocValuesField(AssessmentFactorSearchIndex.COLLATION_KEY_NAME,
                            new BytesRef(label.toLowerCase())));
                    writer.addDocument(document);
                }
            }
            // Copies each file of the committed index into the archive, under the search index
            // folder and the given index directory.
            for (String file : directory.listAll()) {
                try (IndexInput in = directory.openInput(file, IOContext.READONCE)) {
                    // The length is cast to int, so each index file is read whole into a single
                    // array.
                    byte[] content = new byte[(int) in.length()];
                    in.readBytes(content, 0, content.length);
                    archive.entry(AssessmentFactorSearchIndex.PARENT_DIR + "/" + indexDir + "/" + file, content);
                }
            }
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so the addTo methods need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    private static AssessmentVariableDescriptor question(String name, AbstractDataTypeDescriptor dataType,
            SearchAssessmentVariableQuery searchQuery, String english, String german) {
        // Every question is built with the same fixed flags, an empty list and no declarative
        // statements; only the name, data type, search query and labels differ.
        return new AssessmentVariableDescriptor(name, dataType, true, false, false, false, searchQuery,
                Collections.emptyList(), false, translations(name, english, german),
                DeclarativeStatementTranslations.NONE);
    }

    private static Map<String, TranslationDescriptor> translations(String name, String english, String german) {
        // Labels keyed by the two sample languages, both entries carrying the same name.
        Map<String, TranslationDescriptor> translations = new HashMap<>();
        translations.put(SampleKnowledgeBase.ENGLISH, new TranslationDescriptor(name, english));
        translations.put(SampleKnowledgeBase.GERMAN, new TranslationDescriptor(name, german));
        return translations;
    }

    private static byte[] resource(String name) {
        // The resource must exist under RESOURCES; a failed read is rethrown unchecked.
        try (InputStream in = AssessmentContent.class.getResourceAsStream(RESOURCES + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
