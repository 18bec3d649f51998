/*
 * Incompatibility exception raised for a knowledge base ID that is already deployed; the message
 * is computed by a static helper because it must be ready inside the superclass constructor call.
 */
package com.weldatec.reflex.ras.core.domain.service.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.IncompatibleKnowledgeBaseException;

public class KnowledgeBaseAlreadyDeployedException extends IncompatibleKnowledgeBaseException {

    /**
     * A null ID yields the text 'unknown ID' instead of 'null', e.g. 'The knowledge base with
     * unknown ID has already been deployed...'.
     */
    private static String createDefaultMessage(KnowledgeBaseId kbId) {
        StringBuilder result = new StringBuilder("The knowledge base with ");

        if (kbId == null) {
            result.append("unknown ID");
        }
        else {
            result.append("ID '").append(kbId).append("'");
        }

        result.append(" has already been deployed. In order to replace the knowledge base you have to undeploy the knowledge base first.");

        return result.toString();
    }

    public KnowledgeBaseAlreadyDeployedException(KnowledgeBaseId kbId) {
        super(kbId, createDefaultMessage(kbId));
    }

}
