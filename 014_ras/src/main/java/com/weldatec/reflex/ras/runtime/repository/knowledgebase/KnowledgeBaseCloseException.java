/*
 * Unchecked exception for failures while closing a knowledge base; its message names the base's id
 * and version.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

public class KnowledgeBaseCloseException extends RuntimeException {

    public KnowledgeBaseCloseException(KnowledgeBase knowledgeBase, Throwable e) {
        super(getKnowledgeBaseInfo(knowledgeBase), e);
    }

    private static String getKnowledgeBaseInfo(KnowledgeBase knowledgeBase) {
        // Dereferences the knowledge base, its id and its version, so a null among them throws
        // NullPointerException during construction.
        return " [knowledge base: "
                + knowledgeBase.getId().getId() + " "
                + knowledgeBase.getVersion().toString() + "]";
    }
}
