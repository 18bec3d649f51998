package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

/**
 * This exception states that a knowledge base is not available.
 * May be occur if the knowledge base was concurrently undeployed.
 */
public class KnowledgeBaseNotAvailableException extends RuntimeException {

    /**
     * Construct.
     * 
     * @param message The message.
     * @param cause Cause.
     */
    public KnowledgeBaseNotAvailableException(String message, Throwable cause) {
        // Unchecked, so it can pass through the knowledge base methods without being declared.
        super(message, cause);
    }

    /**
     * Construct.
     * 
     * @param message The message.
     */
    public KnowledgeBaseNotAvailableException(String message) {
        super(message);
    }
}
