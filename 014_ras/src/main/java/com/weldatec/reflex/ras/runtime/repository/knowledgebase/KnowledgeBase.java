/*
 * Defines a closeable knowledge base contract exposing manifest metadata, origin path, identity,
 * version, per-language resources and master data, plus two nested value types. Description
 * collects descriptive attributes from either a string map or a manifest's main attributes,
 * looking up fixed attribute names. Identifier is the immutable cedent, knowledge base and version
 * triple that every Description must hold. Its three parts must be non-null, so building a
 * Description from input lacking any of them fails with NullPointerException. Other Description
 * fields are optional and returned as Optional, except the creation date.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.jar.Manifest;

/**
 * Extends AutoCloseable so instances can be used in try-with-resources; close is redeclared to
 * throw IOException.
 */
public interface KnowledgeBase extends AutoCloseable {

    /**
     * Access to the kb manifest metadata.
     */
    Manifest getMetadata();

    Optional<String> getOptionalManifestAttributeValue(String key);

    Map<String, String> getManifestAttributes();

    Path getOrigin();

    /**
     * @return true if this knowledge base has been closed
     */
    boolean isClosed();

    /**
     * Close a KnowledgeBase object for good use.
     *
     * @throws IOException if an I/O-error occurs in the underlying file system.
     */
    @Override
    void close() throws IOException;

    KnowledgeBaseId getId();

    boolean containsResource(String language, String category);

    KnowledgeBaseResource getResource(String language, String category)
            throws KnowledgeBaseResourceNotFoundException;

    KnowledgeBaseResource getCheckedResource(String language, String category);

    Collection<KnowledgeBaseResource> getResources(String language)
            throws KnowledgeBaseIOException;

    String getName();

    Version getVersion();

    Description getDescription();

    KnowledgeBaseDescriptor getMasterdata();

    /**
     * Only the identifier is required; every other field may be null.
     */
    final class Description {
        private static final String CEDENT_ID = "Cedent-ID";
        private static final String CEDENT_NAME = "Cedent-Name";
        private static final String KNOWLEDGE_BASE_ID = "KnowledgeBase-ID";
        private static final String KNOWLEDGE_BASE_NAME = "KnowledgeBase-Name";
        private static final String KNOWLEDGE_BASE_REFERENCE_VERSION = "KnowledgeBase-ReferenceVersion";
        private static final String KNOWLEDGE_BASE_INFO_TEXT = "KnowledgeBase-InfoText";
        private static final String CREATOR = "Creator";
        private final static String CREATION_DATE = "Creation-Date";

        private final Identifier id;
        private String knowledgeBaseName;
        private String cedentName;
        private String infoText;
        private String creationDate;
        private String creator;

        /**
         * Every field other than the identifier is null, so the Optional getters return empty and
         * getCreatedAt returns null.
         */
        public static Description of(Identifier identifier) {
            return new Description(identifier, null, null, null, null, null);
        }

        /**
         * Creates a description based on the provided parameters.
         *
         * @param elements Map of Strings that should be indexed by the respective keys;<br/>
         *                 Keys that must be contained with non-null value are: Cedent-ID, KnowledgeBase-ID, KnowledgeBase-ReferenceVersion.
         */
        public static Description from(Map<String, String> elements) {
            // Absent keys read as null, and a null for any of the three identifier keys makes
            // Identifier.of throw NullPointerException.
            String cedentId = elements.get(CEDENT_ID);
            String knowledgeBaseId = elements.get(KNOWLEDGE_BASE_ID);
            String version = elements.get(KNOWLEDGE_BASE_REFERENCE_VERSION);
            String knowledgeBaseName = elements.get(KNOWLEDGE_BASE_NAME);
            String cedentName = elements.get(CEDENT_NAME);
            String infoText = elements.get(KNOWLEDGE_BASE_INFO_TEXT);
            String creationDate = elements.get(CREATION_DATE);
            String creator = elements.get(CREATOR);
            // Example: a map holding only Cedent-ID "c", KnowledgeBase-ID "k" and
            // KnowledgeBase-ReferenceVersion "1" gives identifier (c, k, 1), empty Optionals and a
            // null creation date.
            return new Description(Identifier.of(cedentId, knowledgeBaseId, version), knowledgeBaseName, cedentName, infoText, creationDate, creator);
        }

        public static Description from(Manifest manifest) {
            // Reads only the manifest's main attributes; getValue returns null for an absent name,
            // so the same null rules as the map overload apply.
            String cedentId = manifest.getMainAttributes().getValue(CEDENT_ID);
            String knowledgeBaseId = manifest.getMainAttributes().getValue(KNOWLEDGE_BASE_ID);
            String version = manifest.getMainAttributes().getValue(KNOWLEDGE_BASE_REFERENCE_VERSION);
            String knowledgeBaseName = manifest.getMainAttributes().getValue(KNOWLEDGE_BASE_NAME);
            String cedentName = manifest.getMainAttributes().getValue(CEDENT_NAME);
            String infoText = manifest.getMainAttributes().getValue(KNOWLEDGE_BASE_INFO_TEXT);
            String creationDate = manifest.getMainAttributes().getValue(CREATION_DATE);
            String creator = manifest.getMainAttributes().getValue(CREATOR);
            return new Description(Identifier.of(cedentId, knowledgeBaseId, version), knowledgeBaseName, cedentName, infoText, creationDate, creator);
        }

        private Description(Identifier id, String knowledgeBaseName, String cedentName, String infoText, String creationDate, String creator) {
            // requireNonNull guards the private path too, in case a null identifier reaches it.
            this.id = Objects.requireNonNull(id);
            this.knowledgeBaseName = knowledgeBaseName;
            this.cedentName = cedentName;
            this.infoText = infoText;
            this.creationDate = creationDate;
            this.creator = creator;
        }

        public Identifier getId() {
            return id;
        }

        public Optional<String> getKnowledgeBaseName() {
            return Optional.ofNullable(knowledgeBaseName);
        }

        public Optional<String> getCedentName() {
            return Optional.ofNullable(cedentName);
        }

        public Optional<String> getInfoText() {
            return Optional.ofNullable(infoText);
        }

        /**
         * Unlike the other getters, returns the raw value, which is null when Creation-Date was
         * absent.
         */
        public String getCreatedAt() {
            return this.creationDate;
        }

        public Optional<String> getCreator() {
            return Optional.ofNullable(creator);
        }
    }

    /**
     * Immutable; instances are created only through the factory method.
     */
    final class Identifier {
        private final String cedent;
        private final String knowledgeBase;
        private final String version;

        public static Identifier of(String cedent, String knowledgeBase, String version) {
            return new Identifier(cedent, knowledgeBase, version);
        }

        private Identifier(String cedent, String knowledgeBase, String version) {
            // Checked in order cedent, knowledge base, version; the first null throws
            // NullPointerException without a message.
            this.cedent = Objects.requireNonNull(cedent);
            this.knowledgeBase = Objects.requireNonNull(knowledgeBase);
            this.version = Objects.requireNonNull(version);
        }

        public String getCedent() {
            return this.cedent;
        }

        public String getKnowledgeBase() {
            return this.knowledgeBase;
        }

        public String getVersion() {
            return this.version;
        }
    }
}
