/*
 * Builds the REST view of one knowledge base, identified by cedent and knowledge base id, from a
 * group of runtime descriptions that share that identity, one description per version. A Factory
 * from either from(...) overload holds the descriptions and an optional latest id. Its create()
 * takes the id and names from the first description, turns each description into a Version filed
 * under its number, and adds a "latest" alias for the version that matches the latest id. Callers
 * see the versions map read-only, and only the Factory fills it.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KnowledgeBase extends AbstractMetadataContainingModelObject {
    
    /**
     * A single description gives a one-version group with no latest id, so create() adds no
     * "latest" entry.
     */
    public static Factory from(com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description rasGroupedKnowledgeBases) {
        return new Factory(null, Collections.singletonList(rasGroupedKnowledgeBases));
    }
    
    /**
     * rasLatestKnowledgeBaseId may be null. The list must be non-empty, and its entries should
     * share cedent and knowledge base id, because create() reads those only from element 0.
     */
    public static Factory from(com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasLatestKnowledgeBaseId, 
            List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasGroupedKnowledgeBases) {
        return new Factory(rasLatestKnowledgeBaseId, rasGroupedKnowledgeBases);
    }

    @JsonPropertyDescription("")
    @JsonProperty("knowledgeBaseId")
    private String knowledgeBaseId;
    
    @JsonPropertyDescription("")
    @JsonProperty("knowledgeBaseName")
    private String knowledgeBaseName;
    
    @JsonPropertyDescription("")
    @JsonProperty("cedentId")
    private String cedentId;
    
    @JsonPropertyDescription("")
    @JsonProperty("cedentName")
    private String cedentName;
    
    /**
     * Keyed by version number string. TreeMap sorts keys as strings, so "1.10.0" comes before
     * "1.2.0", and "latest" comes after digit-led keys because '1' sorts below 'l'.
     */
    @JsonPropertyDescription("")
    @JsonProperty("versions")
    private final Map<String, Version> versions = new TreeMap<>();
    
    /**
     * Leaves every field null and the versions map empty.
     */
    private KnowledgeBase() {
    }
    
    public KnowledgeBase(String knowledgeBaseId, String knowledgeBaseName, String cedentId, String cedentName) {
        this.knowledgeBaseId = knowledgeBaseId;
        this.knowledgeBaseName = knowledgeBaseName;
        this.cedentId = cedentId;
        this.cedentName = cedentName;
    }

    public String getKnowledgeBaseId() {
        return knowledgeBaseId;
    }
    public String getKnowledgeBaseName() {
        return knowledgeBaseName;
    }
    public String getCedentId() {
        return cedentId;
    }
    public String getCedentName() {
        return cedentName;
    }

    /**
     * Read-only view; entries are added only through addVersion and setLatestVersion, which the
     * Factory calls.
     */
    public Map<String, Version> getVersions() {
        return Collections.unmodifiableMap(versions);
    }

    private void addVersion(Version knowledgeBaseVersion) {
        versions.put(knowledgeBaseVersion.getNumber(), knowledgeBaseVersion);
    }
    
    /**
     * Stores the same Version object a second time under the key "latest", so it is reachable both
     * by its number and by the alias.
     */
    private void setLatestVersion(Version knowledgeBaseVersion) {
        versions.put("latest", knowledgeBaseVersion);
    }

    public static final class Factory {
        
        private final com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasLatestKnowledgeBaseId;
        private final List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasGroupedKnowledgeBases;
        
        private Factory(com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasLatestKnowledgeBaseId, 
                List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasGroupedKnowledgeBases) {
            this.rasLatestKnowledgeBaseId = rasLatestKnowledgeBaseId;
            this.rasGroupedKnowledgeBases = rasGroupedKnowledgeBases;
        }
        
        public KnowledgeBase create() {
            
            // Element 0 supplies the identity for the whole group, and an empty list throws
            // IndexOutOfBoundsException here. Absent optional names become null.
            com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description rasReferenceKnowledgeBase = rasGroupedKnowledgeBases.get(0);
            KnowledgeBase knowledgeBase = new KnowledgeBase(rasReferenceKnowledgeBase.getId().getKnowledgeBase(), 
                    rasReferenceKnowledgeBase.getKnowledgeBaseName().orElse(null), 
                    rasReferenceKnowledgeBase.getId().getCedent(), 
                    rasReferenceKnowledgeBase.getCedentName().orElse(null));
            
            for (com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description rasKnowledgeBase : rasGroupedKnowledgeBases) {
                Version knowledgeBaseVersion = Version.from(rasKnowledgeBase).create();
                // Compares version strings. The latest id's optional version becomes its
                // toString() or null, and a null never equals a number, so no alias is set.
                // Example: latest version 2.0.0 with descriptions 1.0.0 and 2.0.0 gives keys
                // "1.0.0", "2.0.0" and "latest".
                if (rasLatestKnowledgeBaseId != null && 
                        knowledgeBaseVersion.getNumber().equals(rasLatestKnowledgeBaseId.getVersion().transform(version -> version.toString()).orNull())) {
                    knowledgeBase.setLatestVersion(knowledgeBaseVersion);
                }
                // Two descriptions with the same number map to one key, and the later one replaces
                // the earlier.
                knowledgeBase.addVersion(knowledgeBaseVersion);
            }
            return knowledgeBase;
        }
    }

    @Override
    public String toString() {
        return "KnowledgeBase [knowledgeBaseId=" + knowledgeBaseId + ", knowledgeBaseName=" + knowledgeBaseName
                + ", cedentId=" + cedentId + ", cedentName=" + cedentName + ", versions=" + versions + "]";
    }
}
