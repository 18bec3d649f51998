/*
 * Response body pairing a SystemStatus with optional SystemVersions, plus navigation links
 * computed on demand. Jackson writes status and versions from the fields and writes links through
 * the getter. The getter builds the list on its first call and keeps it in a field that is
 * excluded from serialization.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.List;

public final class SystemStatusInfo extends AbstractMetadataContainingModelObject {

    /**
     * Cache for getLinks. It is transient and ignored, so only the getter's result reaches JSON,
     * and it starts out null, including after deserialization.
     */
    @JsonIgnore
    private transient List<Link> links;

    @JsonProperty("status")
    @JsonPropertyDescription("The system status that RAS-REST is in.")
    private final SystemStatus status;

    @JsonProperty("versions")
    @JsonPropertyDescription("The system component versions that are used.")
    private final SystemVersions versions;

    public SystemStatusInfo(SystemStatus status) {
        // Versions stay null with this constructor.
        this(status, null);
    }

    @JsonCreator
    public SystemStatusInfo(@JsonProperty("status") SystemStatus status,
                            @JsonProperty("versions") SystemVersions versions) {
        this.status = status;
        this.versions = versions;
    }

    public SystemStatus getStatus() {
        return status;
    }

    public SystemVersions getVersions() {
        return versions;
    }


    @JsonProperty("links")
    @JsonPropertyDescription("Returns navigation links")
    public List<Link> getLinks() {
        // Built only once, so later calls return the same list instance.
        if (this.links == null) {
                            links = Link.LinkListBuilder.links()
                    .linkToIndex(true)
                    .linkToKnowledgebasesList(false)
                    .build();
        }
        return links;
    }
}
