package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.nio.file.Path;

/**
 * This exception is thrown when a knowledge base resource does not exist.
 */
public final class KnowledgeBaseResourceNotFoundException extends KnowledgeBaseIOException {

    /**
     * Constructs the exception.
     *
     * @param knowledgeBase The knowledge base.
     * @param resourcePath The resource path.
     */
    public KnowledgeBaseResourceNotFoundException(KnowledgeBase knowledgeBase, Path resourcePath) {
        // The message holds the path as it was looked up; the knowledge base goes to the parent
        // exception.
        super(knowledgeBase, "Could not find resource " + resourcePath);
    }
}
