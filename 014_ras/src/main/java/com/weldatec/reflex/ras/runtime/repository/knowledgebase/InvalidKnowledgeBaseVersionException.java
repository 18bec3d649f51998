/*
 * Unchecked IllegalArgumentException subtype built from a message, with or without a cause.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

public class InvalidKnowledgeBaseVersionException extends IllegalArgumentException {

    public InvalidKnowledgeBaseVersionException(String message) {
        super(message);
    }

    public InvalidKnowledgeBaseVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
