/*
 * Holds the string keys under which the core settings are looked up, one constant per setting. The
 * private constructor keeps the class from being instantiated.
 */
package com.weldatec.reflex.ras.core;

/**
 * Names of system properties.
 *
 */
public class RasCorePropertyNames {

	private RasCorePropertyNames() {
		// Hiding constructor
	}

	public static final String PROPERTY_REFLEX_CONFIG_DIR = "reflex.config.dir";

	/**
	 * The context and deployment directory keys share the knowledgebase repository prefix.
	 * Changing any key string means configurations written with the old key are no longer matched.
	 */
	public static final String PROPERTY_CONTEXT_DIRECTORY = "com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.context";

	public static final String PROPERTY_DEPLOYMENT_DIRECTORY = "com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.knowledgebases";

	public static final String PROPERTY_KNOWLEDGE_BASE_ID_VALIDATION = "com.weldatec.reflex.ras.knowledgeBaseIdValidation";

	public static final String PROPERTY_PERFECT_MATCH_ON_TOP = "com.weldatec.reflex.ras.assessmentfactorsearch.perfectmatchontop";

	public static final String PROPERTY_FLEXRULE_API_STRICT = "com.weldatec.reflex.ras.flexrule.api.strict";

	public static final String PROPERTY_ASSIGNED_TO = "com.weldatec.reflex.ras.defaultAssignedTo";

	public static final String PROPERTY_MAX_CACHE_SIZE = "com.weldatec.reflex.ras.knowledgeBaseCacheSize";
}
