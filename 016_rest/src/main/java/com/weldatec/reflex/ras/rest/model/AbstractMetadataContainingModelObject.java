package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadata is held as a map of namespace keys to per-namespace maps, serialized as "meta".
 */
public abstract class AbstractMetadataContainingModelObject extends AbstractModelObject {

    @JsonProperty("meta")
    private Map<String, Object> metadata;

    /**
     * Returns an unmodifiable view of the metadata-map.
     *
     * @return the unmodifiable metadata-map,
     *         if no metadata is present at all return {@code null}
     */
    public final Map<String, Object> getMetadata() {
        // A null map means no metadata at all, and callers get null rather than an empty view.
        if (this.metadata == null) {
            return null;
        }
        return Collections.unmodifiableMap(metadata);
    }

    /**
     * Set metadata.
     *
     * @param metadata metadata to set.
     * @deprecated use namespace setters (like {@link #setMetadata(MetadataNamespace, Map)}) instead.
     *             Currently this method adds/merges the given metadata (on root-level),
     *             {@code null} removes all metadata.
     */
    @Deprecated
    public final void setMetadata(Map<String, Object> metadata) {
        // Null wipes every namespace, while a non-null map merges into the root without removing
        // existing keys.
        if (metadata == null) {
            this.metadata = null;
        } else {
            if (this.metadata == null) {
                this.metadata = new HashMap<>();
            }
            this.metadata.putAll(metadata);
        }
    }

    /**
     * Returns the metadata-map inside the requested namespace.
     *
     * @param namespace the namespace of the metadata
     * @return the metadata-map inside the requested namespace,
     *         if no metadata in that namespace is present at all return {@code null}
     */
    public final Map<String, Object> getMetadata(final MetadataNamespace namespace) {
        return getMetadata(namespace.getKey());
    }

    /**
     * Returns the metadata-map inside the requested namespace.
     *
     * @param namespace the namespace of the metadata
     * @return the metadata-map inside the requested namespace,
     *         if no metadata in that namespace is present at all return {@code null}
     */
    public final Map<String, Object> getMetadata(final String namespace) {
        // The cast is unchecked, so a root entry that is not a map, such as one merged through the
        // deprecated setter, fails here with ClassCastException.
        if (metadata == null) {
            return null;
        }
        return (Map<String, Object>) metadata.get(namespace);
    }

    /**
     * Sets metadata-map to requested namespace.
     *
     * @param namespace the namespace to set metadata to
     * @param namespaceMetadata the metadata to set
     */
    public final void setMetadata(final MetadataNamespace namespace, final Map<String, Object> namespaceMetadata) {
        setMetadata(namespace.getKey(), namespaceMetadata);
    }

    /**
     * Sets metadata-map to requested namespace.
     *
     * @param namespace the namespace to set metadata to
     * @param namespaceMetadata the metadata to set
     */
    public final void setMetadata(final String namespace, final Map<String, Object> namespaceMetadata) {
        // A null map removes the namespace entry but keeps the root map, even when that leaves it
        // empty.
        if (namespaceMetadata == null) {
            if (metadata != null) {
                metadata.remove(namespace);
            }
        } else {
            if (metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(namespace, namespaceMetadata);
        }
    }

    /**
     * Add metadata to requested namespace.
     *
     * @param namespace the namespace to add metadata to
     * @param additionalMetadata the metadata to add
     */
    public final void addMetadata(final MetadataNamespace namespace, final Map<String, Object> additionalMetadata) {
        // The namespace map is created and registered before filling, so the puts below land in
        // the stored map rather than in a copy. A null additionalMetadata throws in putAll, after
        // the empty namespace has been registered.
        Map<String, Object> namespaceMetadata = getMetadata(namespace);
        if (namespaceMetadata == null) {
            namespaceMetadata = new HashMap<String, Object>();
            setMetadata(namespace, namespaceMetadata);
        }
        namespaceMetadata.putAll(additionalMetadata);
    }

    /**
     * Set a metadata info in given namespace.
     *
     * @param namespace the namespace to add metadata to
     * @param metadataInfo the metadata to add
     */
    public final void setMetadataInfo(
            final MetadataNamespace namespace,
            final MetadataInfo metadataInfo) {
        Map<String, Object> namespaceMetadata = getMetadata(namespace);
        if (namespaceMetadata == null) {
            namespaceMetadata = new HashMap<String, Object>();
            setMetadata(namespace, namespaceMetadata);
        }
        // Info entries are keyed by their class, so a second info of the same class replaces the
        // first.
        namespaceMetadata.put(MetadataInfo.getKey(metadataInfo.getClass()), metadataInfo.getAttributes());
    }

    /**
     * Remove a metadata info in given namespace.
     *
     * @param namespace the namespace to remove metadata from
     * @param metadataInfoClass the class of the metadata info to remove
     * @param <T> class of metadata info to remove
     */
    public final <T extends MetadataInfo> void removeMetadataInfo(
            final MetadataNamespace namespace,
            final Class<T> metadataInfoClass) {
        Map<String, Object> namespaceMetadata = getMetadata(namespace);
        if (namespaceMetadata == null) {
            return;
        }
        namespaceMetadata.remove(MetadataInfo.getKey(metadataInfoClass));
    }

    /**
     * Tries to get a metadata info in given namespace.
     *
     * @param namespace the namespace to get metadata from
     * @param metadataInfoClass the class of the metadata info to get
     * @param <T> class of metadata info to get
     * @return the metadata-info in the given namespace or {@code null}
     */
    public final <T extends MetadataInfo> T getMetadataInfo(
            final MetadataNamespace namespace,
            final Class<T> metadataInfoClass) {
        Map<String, Object> namespaceMetadata = getMetadata(namespace);
        if (namespaceMetadata == null) {
            return null;
        }
        // Another unchecked cast: the entry must have been stored as an attribute map, as
        // setMetadataInfo does.
        Map<String, Object> metadataInfoMetadata =
                (Map<String, Object>) namespaceMetadata.get(MetadataInfo.getKey(metadataInfoClass));
        if ( metadataInfoMetadata == null) {
            return null;
        }
        // Each call builds a new instance from the stored attributes, so changes to the returned
        // object are not written back.
        return MetadataInfo.from(metadataInfoMetadata).create(metadataInfoClass);
    }

    /**
     * Enumeration of constants of the metadata namespaces.
     */
    public enum MetadataNamespace {
        /**
         * The key is the string stored in the metadata map, so renaming it orphans data that was
         * already serialized.
         */
        RAS("ras"); // RAS core metadata namespace. Contains RAS metadata attributes.

        private final String key;

        MetadataNamespace(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}
