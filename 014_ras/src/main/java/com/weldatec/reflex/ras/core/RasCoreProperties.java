/*
 * Read-only view of the core settings: configuration, context and deployment directories, two
 * behaviour flags, the knowledge base id validation mode, the cache size and a default assignee.
 * The keys for these settings are listed in RasCorePropertyNames.
 */
package com.weldatec.reflex.ras.core;

import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;

/**
 * The global Reflex core configuration.
 *
 * @see RasCorePropertyNames
 *
 */
public interface RasCoreProperties {
	String getReflexConfigDir();

	String getContextDirectory();

	String getDeploymentDirectory();

	boolean isPerfectMatchOnTop();

	boolean isStrictFlexRuleMode();

	KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation getKnowledgeBaseIdValidation();

	int getMaxCacheSize();

	String getDefaultAssignedTo();
}
