/*
 * Wraps a cover ID as a value object that serializes to the bare ID string. Equality and hash code
 * use only the ID, so metadata from the superclass never affects them.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonValue;

public final class CoverReference extends AbstractMetadataContainingModelObject {

    /**
     * The cover's ID (unique across all knowledge bases).
     */
    @JsonPropertyDescription("The globally unique ID of this cover reference.")
    @JsonProperty
    private final String coverId;

    @JsonCreator
    public CoverReference(String coverId) {
        this.coverId = coverId;
    }

    /**
     * Serialized as the bare cover ID string, not as an object.
     */
    @JsonValue
    @Override
    public String toString() {
        return coverId;
    }

    @Override
    public int hashCode() {
        return (coverId == null ? 0 : coverId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match; since the class is final this only rejects other types.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CoverReference other = (CoverReference) obj;
        // Two null IDs count as equal, which matches hashCode giving 0 for a null ID.
        if (coverId == null ? (other.coverId != null) : !coverId.equals(other.coverId)) {
            return false;
        }

        return true;
    }
}
