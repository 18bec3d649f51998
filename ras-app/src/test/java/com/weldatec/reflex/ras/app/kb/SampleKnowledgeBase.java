/*
 * Assembles the sample knowledge base in two forms. masterdata() builds the descriptor graph in
 * memory. archive() wraps that graph with manifest attributes, the serialized descriptor and the
 * DRL from rules() using KnowledgeBaseArchiveBuilder, then hands both to AssessmentContent. main
 * writes one archive per version plus two variants. Each variant differs from a valid archive in a
 * single point: the manifest is missing, or the compiler version is overwritten. The public
 * constants are the ids and names that tests can expect to find in the built master data.
 */
package com.weldatec.reflex.ras.app.kb;

import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentCategoryDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TypeOfRiskCoveredDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The small knowledge base the RAS runs on in tests and in the README's try-it, made from the project's own
 * classes: master data for two languages, one question scenario, two insurance products, one assessment
 * category with three assessment factors, and DRL rules declaring the globals {@code DroolsSessionFactory}
 * sets; {@link AssessmentContent} adds what the assessment jobs read.
 * <p>
 * {@link #main} (run by the build in {@code process-test-classes}) writes {@value #VERSION_1} and
 * {@value #VERSION_2} of it, plus two archives the service refuses, to the directory given as argument.
 */
public final class SampleKnowledgeBase {

    /**
     * Serves as the descriptor id, the manifest id and the file name prefix, so all three agree.
     */
    public static final String ID = "sample";
    public static final String CEDENT_ID = "weldatec";
    public static final String NAME = "Sample knowledge base";
    /**
     * fileName(VERSION_1) gives "sample-1.0.0.jar".
     */
    public static final String VERSION_1 = "1.0.0";
    public static final String VERSION_2 = "1.1.0";
    /** Version of the refused archives, so that no deployed version answers for them first. */
    public static final String VERSION_REFUSED = "0.9.0";

    public static final String ENGLISH = "en";
    public static final String GERMAN = "de";
    public static final String QUESTION_SCENARIO = "Standard";
    public static final String CATEGORY = "Medical";
    public static final String PRODUCT_TERM_LIFE = "TermLife";
    public static final String PRODUCT_DISABILITY = "Disability";
    /**
     * These are the same three names that masterdata() passes to factor(), in the same order.
     * Changing one place without the other makes them disagree.
     */
    public static final List<String> FACTORS = List.of("Diabetes", "Hypertension", "Asthma");

    private SampleKnowledgeBase() {
    }

    /** The sample archive in the given version, ready for more entries. */
    public static KnowledgeBaseArchiveBuilder archive(String version) {
        // One descriptor instance is both serialized into the builder and passed to
        // AssessmentContent.addTo.
        KnowledgeBaseDescriptor masterdata = masterdata();
        // The masterdata(...) call in this chain serializes the descriptor before
        // AssessmentContent.addTo runs. Anything addTo later changes on the descriptor is
        // therefore not in the archive's masterdata entry.
        return AssessmentContent.addTo(KnowledgeBaseArchiveBuilder.knowledgeBase(ID, CEDENT_ID, version)
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_NAME, NAME)
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_INFO_TEXT, "Test-built knowledge base, version " + version)
                .attribute(KnowledgeBaseManifest.CEDENT_NAME, "Weldatec")
                .masterdata(masterdata)
                .rules("sample.drl", rules()), masterdata);
    }

    public static KnowledgeBaseDescriptor masterdata() {
        KnowledgeBaseDescriptor kb = new KnowledgeBaseDescriptor(ID);

        // Both language objects are reused for every product, and english is passed as each
        // product's default language.
        LanguageDescriptor english = new LanguageDescriptor(ENGLISH);
        LanguageDescriptor german = new LanguageDescriptor(GERMAN);
        kb.addLanguage(english);
        kb.addLanguage(german);

        QuestionScenarioDescriptor scenario = new QuestionScenarioDescriptor(QUESTION_SCENARIO);
        kb.addQuestionScenario(scenario);

        // The category name also serves as the key inside its translations.
        AssessmentCategoryDescriptor medical = new AssessmentCategoryDescriptor(CATEGORY,
                translations(CATEGORY, "Medical history", "Krankengeschichte"));
        kb.addAssessmentCategory(medical);
        kb.addAssessmentFactor(factor("Diabetes", medical, "Diabetes", "Zuckerkrankheit"));
        kb.addAssessmentFactor(factor("Hypertension", medical, "High blood pressure", "Bluthochdruck"));
        kb.addAssessmentFactor(factor("Asthma", medical, "Asthma", "Asthma"));

        // The names of these risks become part of cover names. product() builds "TermLife_Death"
        // from TermLife and Death, and "Disability_Disability" from the disability product.
        TypeOfRiskCoveredDescriptor death = new TypeOfRiskCoveredDescriptor("Death", "Standard");
        TypeOfRiskCoveredDescriptor disability = new TypeOfRiskCoveredDescriptor("Disability", "Standard");
        kb.addTypeOfRiskCovered(death);
        kb.addTypeOfRiskCovered(disability);

        // product() registers a cover on kb as a side effect, so each of these calls adds one
        // cover and then one product.
        kb.addInsuranceProduct(product(kb, PRODUCT_TERM_LIFE, death, scenario, english, german,
                "Term life insurance", "Risikolebensversicherung"));
        kb.addInsuranceProduct(product(kb, PRODUCT_DISABILITY, disability, scenario, english, german,
                "Disability insurance", "Berufsunfähigkeitsversicherung"));
        // Runs last, after every language, scenario, factor, risk type, cover and product is
        // registered on kb.
        AssessmentContent.addTo(kb);
        return kb;
    }

    /** The rules: every global {@code DroolsSessionFactory} sets, and one rule that logs each assessment factor. */
    public static String rules() {
        // The trailing empty string makes the joined text end with a newline. In the single rule,
        // the consequence runs once for each AssessmentFactor fact in working memory and wraps its
        // log line between beginRule and endRule. drools is the variable Drools provides in every
        // rule consequence.
        return String.join("\n",
                "package com.weldatec.reflex.ras.sample;",
                "",
                "import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;",
                "",
                "global com.weldatec.reflex.ras.internalapi.DroolsLogger LOGGER;",
                "global com.weldatec.reflex.ras.internalapi.assessment.ScopeManager SCOPE_MANAGER;",
                "global com.weldatec.reflex.ras.internalapi.values.ValueFactory VALUE_FACTORY;",
                "global com.weldatec.reflex.ras.internalapi.assessment.FactorManager FACTOR_MANAGER;",
                "global com.weldatec.reflex.ras.internalapi.assessment.VariableManager VARIABLE_MANAGER;",
                "global com.weldatec.reflex.ras.internalapi.assessment.ResultFactory RESULT_FACTORY;",
                "global com.weldatec.reflex.ras.internalapi.assessment.GlobalContext GLOBAL_SCOPE;",
                "global com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableProvider LOOKUP_TABLE_PROVIDER;",
                "global com.weldatec.reflex.ras.internalapi.expression.ExpressionHelper EXPRESSION_HELPER;",
                "global com.weldatec.reflex.ras.internalapi.assessment.messages.MessageFactory MESSAGE_FACTORY;",
                "global com.weldatec.reflex.ras.internalapi.assessment.ContextFactory CONTEXT_FACTORY;",
                "global com.weldatec.reflex.ras.internalapi.assessment.TagManager TAG_MANAGER;",
                "global com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductManager INSURANCE_PRODUCT_MANAGER;",
                "",
                "rule \"Log assessment factor\"",
                "when",
                "    $factor : AssessmentFactor()",
                "then",
                "    LOGGER.beginRule(drools.getRule().getName(), $factor);",
                "    LOGGER.log(\"assessment factor \" + $factor.getName());",
                "    LOGGER.endRule();",
                "end",
                "");
    }

    /** Writes both versions and the two refused archives to the directory {@code args[0]}. */
    public static void main(String[] args) {
        // A missing argument throws ArrayIndexOutOfBoundsException. The directory need not exist,
        // because writeTo creates it as the parent of each file.
        Path dir = Paths.get(args[0]);
        for (String version : List.of(VERSION_1, VERSION_2)) {
            // Each version builds a fresh descriptor and builder, so the archives share no state.
            archive(version).writeTo(dir.resolve(fileName(version)));
        }
        // Same content as a valid archive, minus the manifest, so the archive carries no id or
        // version attributes.
        archive(VERSION_REFUSED).withoutManifest().writeTo(dir.resolve("refused-no-manifest.jar"));
        // Replaces the compiler version that knowledgeBase() set from ProjectVersion. Everything
        // else matches a valid archive.
        archive(VERSION_REFUSED).attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_COMPILER_VERSION, "0.1.0")
                .writeTo(dir.resolve("refused-compiler-version.jar"));
    }

    public static String fileName(String version) {
        return ID + "-" + version + ".jar";
    }

    private static AssessmentFactorDescriptor factor(String name, AssessmentCategoryDescriptor category,
            String english, String german) {
        // The third argument is a new, empty, mutable HashSet.
        return new AssessmentFactorDescriptor(name, category, new HashSet<>(), translations(name, english, german));
    }

    private static InsuranceProductDescriptor product(KnowledgeBaseDescriptor kb, String name,
            TypeOfRiskCoveredDescriptor torc, QuestionScenarioDescriptor scenario, LanguageDescriptor defaultLanguage,
            LanguageDescriptor otherLanguage, String english, String german) {
        // For example, name TermLife with the Death risk gives the cover id "TermLife_Death". The
        // translations are keyed by the risk name but carry the product's texts.
        InsuranceCoverDescriptor cover = new InsuranceCoverDescriptor(name + "_" + torc.getName(), torc,
                new HashSet<>(), new ArrayList<>(), translations(torc.getName(), english, german));
        kb.addInsuranceCover(cover);
        // Each Set.of is copied into a HashSet, so the product holds mutable sets. The default
        // scenario and language are also members of their sets.
        return new InsuranceProductDescriptor(name, new HashSet<>(Set.of(cover)), new HashSet<>(), new HashSet<>(),
                new HashSet<>(Set.of(scenario)), scenario, new HashSet<>(Set.of(defaultLanguage, otherLanguage)),
                defaultLanguage, new ArrayList<>(), new ArrayList<>(), translations(name, english, german));
    }

    private static Map<String, TranslationDescriptor> translations(String name, String english, String german) {
        // Keyed by language code, with one entry per language. Both entries carry the same name
        // and differ only in text.
        Map<String, TranslationDescriptor> translations = new HashMap<>();
        translations.put(ENGLISH, new TranslationDescriptor(name, english));
        translations.put(GERMAN, new TranslationDescriptor(name, german));
        return translations;
    }
}
