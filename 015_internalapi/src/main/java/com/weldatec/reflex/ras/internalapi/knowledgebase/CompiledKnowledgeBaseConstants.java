/*
 * Holds the fixed file names, extensions and directory names under which a compiled knowledge base
 * stores its parts, the charset for its text, product attribute ids, and field names and path
 * builders for the assessment factor search index. Each holder class is final with a private
 * constructor, so its values are reached only as static members such as Knowledge.FILE_NAME. The
 * only logic is in AssessmentFactorSearchIndex, where getIndexDir and getIndexClasspath both call
 * getLanguageSuffix to add a locale suffix to a fixed base.
 */
package com.weldatec.reflex.ras.internalapi.knowledgebase;

import com.google.common.base.Strings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CompiledKnowledgeBaseConstants {
    private CompiledKnowledgeBaseConstants() {
    }

    public static final class Knowledge {
        public static final String FILE_NAME = "knowledgeBase.drl.ser";
        public static final String PARENT_DIR = "knowledge";

        private Knowledge() {
        }
    }

    public static final class Encoding {
        private Encoding() {
        }

        /**
         * StandardCharsets.UTF_8 is always available on the platform, so reading this constant
         * cannot fail with an unsupported charset.
         */
        public static final Charset CHARSET = StandardCharsets.UTF_8;
    }

    public static final class DataTable {
        public static final String FILE_EXTENSION = ".json";
        public static final String PARENT_DIR = "datatables";

        private DataTable() {
        }
    }

    public static final class LookupTable {
        public static final String FILE_EXTENSION = ".ser";
        public static final String PARENT_DIR = "lookuptables";

        private LookupTable() {
        }
    }

    public static final class FlexRule {
        public static final String FILE_EXTENSION = ".flex";
        public static final String PARENT_DIR = "flexrules";

        private FlexRule() {
        }
    }

    public static final class MasterdataMeta {
        public static final String FILE_NAME = "masterdata.ser";
        public static final String PARENT_DIR = "masterdata";

        private MasterdataMeta() {
        }
    }

    public static final class ProductAttribute {
        public static final String MIN_SUM_INSURED_ID = "MinSumInsured";
        public static final String MAX_SUM_INSURED_ID = "MaxSumInsured";
        public static final String MIN_DURATION_ID = "MinDuration";
        public static final String MAX_DURATION_ID = "MaxDuration";
        public static final String MIN_AGE_AT_EXPIRATION = "MinimumAgeAtExpiration";
        public static final String MAX_AGE_AT_EXPIRATION = "MaximumAgeAtExpiration";
        public static final String MIN_AGE = "MinimumAge";
        public static final String MAX_AGE = "MaximumAge";
        public static final String AVAILABLE_INSURANCE_MOTIVES = "AvailableInsuranceMotives";
        public static final String SUPPORTED_CURRENCIES = "SupportedCurrencies";
        public static final String REQUIRED_FIELDS = "RequiredFields";

        private ProductAttribute() {
        }
    }

    public static final class Language {
        public static final String FILE_NAME_PREFIX = "language_";
        public static final String FILE_EXTENSION = ".translation";
        public static final String META_FILE_NAME = ".meta";
        public static final String PARENT_DIR = "translations";

        private Language() {
        }
    }

    public static final class AssessmentFactorSearchIndex {
        public static final String COLLATION_KEY_NAME = "collationKey";
        public static final String PARENT_DIR = "searchindices";
        public static final String MODEL_ID_ASSESSMENT_FACTOR = "AssessmentFactor";
        public static final String FIELD_NAME_ID = "id";
        public static final String FIELD_NAME_MODEL_ID = "modelId";
        public static final String FIELD_NAME_TRANSLATION= "translation";
        public static final String FIELD_NAME_TRANSLATION_LENGTH= "translationLength";
        public static final String FIELD_NAME_SYNONYMS= "synonyms";
        public static final String FIELD_NAME_DEFAULT_SEARCH= "synonyms";
        public static final String CLASSPATH_SEPARATOR = "/";
        /**
         * Built from the constants above in declaration order: PARENT_CLASSPATH is
         * "/searchindices", and INDEX_CLASSPATH is "/searchindices/AssessmentFactor".
         */
        public static final String PARENT_CLASSPATH = CLASSPATH_SEPARATOR + PARENT_DIR;
        public static final String INDEX_CLASSPATH = PARENT_CLASSPATH + CLASSPATH_SEPARATOR + MODEL_ID_ASSESSMENT_FACTOR;
        public static final String  FIELD_NAME_CATEGORY = "category";
        public static final String FIELD_NAME_TAG = "tag";

        private AssessmentFactorSearchIndex() {
        }

        /**
         * Returns a bare directory name without the leading classpath; for example ("de", "CH",
         * null) gives "AssessmentFactor_de_CH".
         */
        public static String getIndexDir(String languageCode, String countryCode, String variantCode) {
            StringBuilder builder = new StringBuilder(MODEL_ID_ASSESSMENT_FACTOR);
            builder.append(getLanguageSuffix(languageCode, countryCode, variantCode));
            return builder.toString();
        }

        /**
         * Same suffix as getIndexDir, placed under INDEX_CLASSPATH; for example ("en", "", "")
         * gives "/searchindices/AssessmentFactor_en".
         */
        public static String getIndexClasspath(String languageCode, String countryCode, String variantCode) {
            return new StringBuilder(INDEX_CLASSPATH)
                    .append(getLanguageSuffix(languageCode, countryCode, variantCode))
                    .toString();
        }

        /**
         * Always starts with "_" plus the language code, even when that code is null, in which
         * case StringBuilder appends "null". Country and variant are each skipped when null or
         * empty, so ("de", null, "x") gives "_de_x", the same as ("de", "x", null).
         */
        private static String getLanguageSuffix(String languageCode, String countryCode, String variantCode) {
            StringBuilder builder = new StringBuilder();
            builder.append("_").append(languageCode);
            if (!Strings.isNullOrEmpty(countryCode)) {
                builder.append("_").append(countryCode);
            }
            if (!Strings.isNullOrEmpty(variantCode)) {
                builder.append("_").append(variantCode);
            }
            return builder.toString();
        }
    }
}
