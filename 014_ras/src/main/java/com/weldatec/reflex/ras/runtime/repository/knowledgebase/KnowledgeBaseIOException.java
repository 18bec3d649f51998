/*
 * Checked I/O error whose message ends with the knowledge base's id and version.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.io.IOException;

public class KnowledgeBaseIOException extends IOException {
    public KnowledgeBaseIOException(KnowledgeBase knowledgeBase, String message) {
        // The suffix is built by a static helper because it must exist before the super call.
        super(message + getKnowledgeBaseInfo(knowledgeBase));
    }

    private static String getKnowledgeBaseInfo(KnowledgeBase knowledgeBase) {
        return " [knowledge base: " + knowledgeBase.getId().getId() + " " + knowledgeBase.getVersion() + "]";
    }
}
