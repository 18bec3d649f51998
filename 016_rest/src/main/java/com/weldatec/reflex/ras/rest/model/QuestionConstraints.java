package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

/**
 * The constraints that apply to every question; the subclasses add the constraints of their
 * question type.
 */
public class QuestionConstraints extends AbstractModelObject {

    @JsonPropertyDescription("A flag, indicating if the question has to be answered.")
    @JsonProperty
    private boolean required;

    public QuestionConstraints() {
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The required flag can only change from false to true here, never back.
     */
    void restoreMissingStaticDataFrom(QuestionConstraints constraints) {
        if (!required && constraints.required) {
            required = true;
        }
    }

}
