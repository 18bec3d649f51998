/*
 * Holds optional minimum and maximum answer-list sizes for a list question, each with its own
 * violation message. The getters return a null field as an empty Optional, and
 * restoreMissingStaticDataFrom fills only the fields that are still unset from another constraints
 * object.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * REST model representation of constraints for list questions.
 */
public class ListQuestionConstraints extends QuestionConstraints {
    
    /**
     * Stored as BigDecimal and left null when no lower bound is set; getMinSize then reports it as
     * empty.
     */
    @JsonProperty
    @JsonPropertyDescription("Minimal size of a valid answers list for the list question.")
    private BigDecimal minSize;
    @JsonProperty
    @JsonPropertyDescription("The potential violation message if the list question has not enough answers.")
    private String minSizeViolationMessage;
    @JsonProperty
    @JsonPropertyDescription("Maximal size of a valid answers list for the list question.")
    private BigDecimal maxSize;
    @JsonProperty
    @JsonPropertyDescription("The potential violation message if the list question has too many answers.")
    private String maxSizeViolationMessage;

    public Optional<BigDecimal> getMaxSize() {
        return Optional.ofNullable(maxSize);
    }

    public void setMaxSize(BigDecimal maxSize) {
        this.maxSize = maxSize;
    }

    public Optional<String> getMaxSizeViolationMessage() {
        return Optional.ofNullable(maxSizeViolationMessage);
    }

    public void setMaxSizeViolationMessage(String maxSizeViolationMessage) {
        this.maxSizeViolationMessage = maxSizeViolationMessage;
    }

    public Optional<BigDecimal> getMinSize() {
        return Optional.ofNullable(minSize);
    }

    public void setMinSize(BigDecimal minSize) {
        this.minSize = minSize;
    }

    public Optional<String> getMinSizeViolationMessage() {
        return Optional.ofNullable(minSizeViolationMessage);
    }

    public void setMinSizeViolationMessage(String minSizeViolationMessage) {
        this.minSizeViolationMessage = minSizeViolationMessage;
    }
    
    /**
     * The other object must be a ListQuestionConstraints, or the cast throws. Each field is copied
     * only while it is null, so values set here win. For example, if this object has minSize 2 and
     * no maxSize, and the other has minSize 1 and maxSize 5, the result is minSize 2 and maxSize
     * 5.
     */
    @Override
    void restoreMissingStaticDataFrom(QuestionConstraints constraints) {
        super.restoreMissingStaticDataFrom(constraints);
        ListQuestionConstraints other = (ListQuestionConstraints) constraints;
        if (this.minSize == null) {
            this.minSize = other.minSize;
        }
        if (this.minSizeViolationMessage == null) {
            this.minSizeViolationMessage = other.minSizeViolationMessage;
        }
        if (this.maxSize == null) {
            this.maxSize = other.maxSize;
        }
        if (this.maxSizeViolationMessage == null) {
            this.maxSizeViolationMessage = other.maxSizeViolationMessage;
        }
    }
}
