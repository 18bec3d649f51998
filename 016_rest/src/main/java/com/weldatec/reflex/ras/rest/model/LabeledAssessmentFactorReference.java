/*
 * Serializes a reference to an assessment factor as its id plus an optional human-readable label,
 * and exposes the id through Identifiable.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class LabeledAssessmentFactorReference extends AbstractMetadataContainingModelObject implements Identifiable {

    @JsonPropertyDescription("The ID of the referenced assessment-factor.")
    @JsonProperty("id")
    private String id;

    /**
     * When the label is null the key is left out of the JSON entirely, so clients see only "id".
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyDescription("The label of the referenced assessment-factor.")
    @JsonProperty("label")
    private String label;

    public LabeledAssessmentFactorReference( String id, String label ) {
        this.id = id;
        this.label = label;
    }

    private LabeledAssessmentFactorReference() {
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        // For example, id "af1" with label "Weld" gives "af1 (Weld)", and with a null label it
        // gives just "af1".
        return this.id + (this.label == null ? "" : " (" + this.label + ")");
    }
}
