package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

/**
 * Reference to an assessment factor by id only; see LabeledAssessmentFactorReference for the
 * labeled form.
 */
public class AssessmentFactorReference extends AbstractMetadataContainingModelObject {

    @JsonPropertyDescription("The ID of the referenced assessment-factor.")
    @JsonProperty("id")
    private String id;

    public AssessmentFactorReference( String id ) {
        this.id = id;
    }
}
