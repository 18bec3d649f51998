/*
 * Abstract unchecked exception base that carries an optional knowledge base id beside its message
 * and cause.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;

import java.util.Optional;

public abstract class IncompatibleKnowledgeBaseException extends IllegalArgumentException {
    private final KnowledgeBaseId id;

    public IncompatibleKnowledgeBaseException(KnowledgeBaseId id, String msg) {
        // Delegates with a null cause.
        this(id, msg, null);
    }

    public IncompatibleKnowledgeBaseException(KnowledgeBaseId id, String msg, Throwable cause) {
        super(msg, cause);
        this.id = id;
    }

    /**
     * A null id given at construction gives an empty Optional here, not null.
     */
    public Optional<KnowledgeBaseId> getId() {
        return Optional.ofNullable(id);
    }
}
