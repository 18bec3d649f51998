package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

/**
 * This exception is thrown when a knowledge base is attempted to be stored to the deployment directory, but an error occurred at that time.
 */
public class KnowledgeBaseStorageException extends RuntimeException {

    /**
     * Constructs the exception.
     *
     * @param cause The cause.
     */
    public KnowledgeBaseStorageException(Throwable cause) {
        // The message is fixed; details of the failure come only from the cause.
        super("Cannot store knowledge base to deployment directory", cause);
    }
}
