/*
 * Immutable event whose only content is the id of the knowledge base that was undeployed.
 */
package com.weldatec.reflex.ras.core.domain.events.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;

/**
 * Published once a knowledge base has been undeployed.
 */
public class KnowledgeBaseUndeployedEvent {

	private final KnowledgeBaseId knowledgeBaseId;

	/**
	 * The id is stored as given; null is not rejected.
	 */
	public KnowledgeBaseUndeployedEvent(KnowledgeBaseId knowledgeBaseId) {
		this.knowledgeBaseId = knowledgeBaseId;
	}

	public KnowledgeBaseId getKnowledgeBaseId() {
		return knowledgeBaseId;
	}
}
