/*
 * Incompatibility exception for a knowledge base whose compiler version this runtime cannot read.
 * The runtime and compiler versions are kept as strings; the runtime version is required, while a
 * missing compiler version is allowed and surfaces as an empty Optional. Both shorter constructors
 * delegate to the full one, and the three-argument one first builds a default message from its
 * inputs.
 */
package com.weldatec.reflex.ras.core.domain.service.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.QualifiedVersion;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.IncompatibleKnowledgeBaseException;

import java.util.Objects;
import java.util.Optional;

/**
 * This Exception will be thrown, if the version of the RAS Runtime does not support
 * the compiler version of the knowledge base.
 */

public class UnsupportedKnowledgeBaseCompilerVersionException extends IncompatibleKnowledgeBaseException {

    private final String rasVersion;
    private final String kbCompilerVersion;

    /**
     * The message branches on the compiler version: null gives '... does not have a compiler
     * version in the manifest.', otherwise '... compiled with version X can not be read by RAS
     * version Y'. A null ID becomes 'unknown ID'.
     */
    private static String createDefaultMessage(KnowledgeBaseId kbId, QualifiedVersion rasVersion, QualifiedVersion kbCompilerVersion) {
        StringBuilder result = new StringBuilder("Knowledge base with ");

        if (kbId == null) {
            result.append("unknown ID");
        }
        else {
            result.append("ID '").append(kbId).append("'");
        }

        if (kbCompilerVersion == null) {
            result.append(" does not have a compiler version in the manifest.");
        }
        else {
            result.append(" compiled with version '").append(kbCompilerVersion).append("' can not be read by RAS version '").append(rasVersion).append("'");
        }

        return result.toString();
    }

    public UnsupportedKnowledgeBaseCompilerVersionException(KnowledgeBaseId kbId, QualifiedVersion rasVersion, QualifiedVersion kbCompilerVersion) {
        this(kbId, rasVersion, kbCompilerVersion, createDefaultMessage(kbId, rasVersion, kbCompilerVersion), null);
    }

    public UnsupportedKnowledgeBaseCompilerVersionException(KnowledgeBaseId kbId, QualifiedVersion rasVersion, QualifiedVersion kbCompilerVersion, String msg) {
        this(kbId, rasVersion, kbCompilerVersion, msg, null);
    }

    public UnsupportedKnowledgeBaseCompilerVersionException(KnowledgeBaseId kbId, QualifiedVersion rasVersion, QualifiedVersion kbCompilerVersion, String msg, Throwable cause) {
        super(kbId, msg, cause);
        // A null runtime version fails here with a NullPointerException, after the superclass part
        // has already been constructed.
        this.rasVersion = Objects.requireNonNull(rasVersion, "Version of RAS runtime must not be null.").toString();
        this.kbCompilerVersion = kbCompilerVersion == null ? null : kbCompilerVersion.toString();
    }

    public String getRasVersion() {
        return rasVersion;
    }

    /**
     * Wraps the nullable field, so callers get an empty Optional when the knowledge base had no
     * compiler version.
     */
    public Optional<String> getKbCompilerVersion() {
        return Optional.ofNullable(kbCompilerVersion);
    }
}
