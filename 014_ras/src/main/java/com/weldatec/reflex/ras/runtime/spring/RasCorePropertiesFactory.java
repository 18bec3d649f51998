/*
 * Gathers runtime settings from Spring property placeholders, each with a default, and freezes
 * them into an immutable RasCoreProperties snapshot. Spring fills the fields after construction.
 * createRasCoreProperties then corrects an invalid cache size and copies every field into the
 * private ImmutableRasCoreProperties. Because the snapshot copies the values, later changes to the
 * factory fields do not reach properties that were already created.
 */
package com.weldatec.reflex.ras.runtime.spring;

import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RasCorePropertiesFactory {

    private static final Logger LOG = LoggerFactory.getLogger(RasCorePropertiesFactory.class);

    /**
     * #{null} is a SpEL expression, so when the property is absent the field gets null rather than
     * text, and callers of the matching getter must handle null.
     */
    private static final String PROPERTY_REFLEX_CONFIG_DIR_DEFAULT = "#{null}";
    private static final String PROPERTY_CONTEXT_DIRECTORY_DEFAULT = "#{null}";
    private static final String PROPERTY_DEPLOYMENT_DIRECTORY_DEFAULT = "knowledgebases";
    private static final String PROPERTY_PERFECT_MATCH_ON_TOP_DEFAULT = "true";
    private static final String PROPERTY_FLEXRULE_API_STRICT_DEFAULT = "false";
    /**
     * This must match a constant name of KnowledgeBaseIdValidation exactly, because Spring
     * converts the text to the enum and an unknown name makes that conversion fail.
     */
    private static final String PROPERTY_KNOWLEDGE_BASE_ID_VALIDATION_DEFAULT = "SINGLE";
    private static final String PROPERTY_ASSIGNED_TO_DEFAULT = "Applicant";
    /**
     * This serves both as the placeholder default and as the replacement for values below 1 in
     * createRasCoreProperties.
     */
    private static final int PROPERTY_MAX_CACHE_SIZE_DEFAULT = 1;


    @Value("${reflex.config.dir:" + PROPERTY_REFLEX_CONFIG_DIR_DEFAULT + "}")
    private String reflexConfigDir;

    @Value("${com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.context:" + PROPERTY_CONTEXT_DIRECTORY_DEFAULT + "}")
    private String contextDirectory;

    @Value("${com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.knowledgebases:" + PROPERTY_DEPLOYMENT_DIRECTORY_DEFAULT + "}")
    private String deploymentDirectory;

    @Value("${com.weldatec.reflex.ras.assessmentfactorsearch.perfectmatchontop:" + PROPERTY_PERFECT_MATCH_ON_TOP_DEFAULT + "}")
    private boolean perfectMatchOnTop;

    @Value("${com.weldatec.reflex.ras.flexrule.api.strict:" + PROPERTY_FLEXRULE_API_STRICT_DEFAULT + "}")
    private boolean flexRuleStrictMode;

    @Value("${com.weldatec.reflex.ras.knowledgeBaseIdValidation:" + PROPERTY_KNOWLEDGE_BASE_ID_VALIDATION_DEFAULT + "}")
    private KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation knowledgeBaseIdValidation;

    /**
     * Any integer is accepted here, including zero or negative values, because the range check
     * happens later in createRasCoreProperties.
     */
    @Value("${com.weldatec.reflex.ras.knowledgeBaseCacheSize:" + PROPERTY_MAX_CACHE_SIZE_DEFAULT + "}")
    private int maxCacheSize;

    @Value("${com.weldatec.reflex.ras.defaultAssignedTo:" + PROPERTY_ASSIGNED_TO_DEFAULT + "}")
    private String defaultAssignedTo;


    RasCoreProperties createRasCoreProperties() {
        // The cache must hold at least one entry. For example, a configured size of 0 or -5 logs a
        // warning and becomes 1, while 3 stays 3.
        if (maxCacheSize < 1) {
            LOG.warn("Invalid property value for '{}': {}. Using default: {}",
                    "com.weldatec.reflex.ras.knowledgeBaseCacheSize", maxCacheSize, PROPERTY_MAX_CACHE_SIZE_DEFAULT);
            // This overwrites the factory field itself, so any later call also sees the corrected
            // value.
            maxCacheSize = PROPERTY_MAX_CACHE_SIZE_DEFAULT;
        }

        return new ImmutableRasCoreProperties(this);
    }


    /**
     * Read-only view whose final fields are set once from the factory. The getters only return
     * those fields, so the values stay fixed after creation.
     */
    private static class ImmutableRasCoreProperties implements RasCoreProperties {

        private final String reflexConfigDir;
        private final String contextDirectory;
        private final String deploymentDirectory;
        private final boolean perfectMatchOnTop;
        private final boolean strictFlexRuleMode;
        private final KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation knowledgeBaseIdValidation;
        private final int maxCacheSize;
        private final String defaultAssignTo;


        /**
         * Reads the factory's private fields directly, which a nested class is allowed to do.
         * createRasCoreProperties applies the cache-size check before calling this.
         */
        private ImmutableRasCoreProperties(final RasCorePropertiesFactory rasCorePropertiesFactory) {
            this.reflexConfigDir = rasCorePropertiesFactory.reflexConfigDir;
            this.contextDirectory = rasCorePropertiesFactory.contextDirectory;
            this.deploymentDirectory = rasCorePropertiesFactory.deploymentDirectory;
            this.perfectMatchOnTop = rasCorePropertiesFactory.perfectMatchOnTop;
            this.strictFlexRuleMode = rasCorePropertiesFactory.flexRuleStrictMode;
            this.knowledgeBaseIdValidation = rasCorePropertiesFactory.knowledgeBaseIdValidation;
            this.maxCacheSize = rasCorePropertiesFactory.maxCacheSize;
            this.defaultAssignTo = rasCorePropertiesFactory.defaultAssignedTo;
        }


        @Override
        public String getReflexConfigDir() {
            // This may be null when reflex.config.dir is unset, because of the #{null} default.
            return this.reflexConfigDir;
        }

        @Override
        public String getContextDirectory() {
            return this.contextDirectory;
        }

        @Override
        public String getDeploymentDirectory() {
            return this.deploymentDirectory;
        }

        @Override
        public boolean isPerfectMatchOnTop() {
            return this.perfectMatchOnTop;
        }

        @Override
        public boolean isStrictFlexRuleMode() {
            return this.strictFlexRuleMode;
        }

        @Override
        public KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation getKnowledgeBaseIdValidation() {
            // Returns the enum constant that was converted at injection time, not a raw string.
            return this.knowledgeBaseIdValidation;
        }

        @Override
        public int getMaxCacheSize() {
            return this.maxCacheSize;
        }

        @Override
        public String getDefaultAssignedTo() {
            return this.defaultAssignTo;
        }

    }

}
