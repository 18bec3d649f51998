/*
 * Holds an optional minimum and maximum factor count for a search question, each with an optional
 * violation message. The getters wrap nulls as Optional, and restoreMissingStaticDataFrom fills
 * only the values still null from another instance.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.math.BigDecimal;
import java.util.Optional;

public class AssessmentFactorSearchQuestionConstraints extends QuestionConstraints {

    /**
     * Null means no lower bound was given. It is held as BigDecimal, so the bound need not be a
     * whole number.
     */
    @JsonPropertyDescription("The minimal amount of factors that this question has to be answered with.")
    @JsonProperty
    private BigDecimal minNumberOfFactors;

    /**
     * Null means no upper bound was given. Nothing here checks it against the minimum.
     */
    @JsonPropertyDescription("The maximal amount of factors that this question has to be answered with.")
    @JsonProperty
    private BigDecimal maxNumberOfFactors;

    @JsonPropertyDescription(
            "The potential violation message if the amount of provided factors would be less than minNumberOfFactors.")
    @JsonProperty
    private String minNumberOfFactorsViolationMessage;

    @JsonPropertyDescription(
            "The potential violation message if the amount of provided factors would be more than maxNumberOfFactors.")
    @JsonProperty
    private String maxNumberOfFactorsViolationMessage;

    public Optional<BigDecimal> getMinNumberOfFactors() {
        return Optional.ofNullable(this.minNumberOfFactors);
    }

    public void setMinNumberOfFactors(final BigDecimal minNumberOfFactors) {
        this.minNumberOfFactors = minNumberOfFactors;
    }

    public Optional<BigDecimal> getMaxNumberOfFactors() {
        return Optional.ofNullable(this.maxNumberOfFactors);
    }

    public void setMaxNumberOfFactors(final BigDecimal maxNumberOfFactors) {
        this.maxNumberOfFactors = maxNumberOfFactors;
    }

    public Optional<String> getMinNumberOfFactorsViolationMessage() {
        return Optional.ofNullable(this.minNumberOfFactorsViolationMessage);
    }

    public void setMinNumberOfFactorsViolationMessage(
            final String minNumberOfFactorsViolationMessage) {
        this.minNumberOfFactorsViolationMessage = minNumberOfFactorsViolationMessage;
    }

    public Optional<String> getMaxNumberOfFactorsViolationMessage() {
        return Optional.ofNullable(this.maxNumberOfFactorsViolationMessage);
    }

    public void setMaxNumberOfFactorsViolationMessage(
            final String maxNumberOfFactorsViolationMessage) {
        this.maxNumberOfFactorsViolationMessage = maxNumberOfFactorsViolationMessage;
    }

    /**
     * Each of the four values is restored independently, and a value already set is never
     * overwritten. For example, this min=null, max=5 and other min=1, max=3 give min=1, max=5. The
     * cast requires constraints of this same class.
     */
    @Override
    void restoreMissingStaticDataFrom(final QuestionConstraints constraints) {
        super.restoreMissingStaticDataFrom(constraints);

        final AssessmentFactorSearchQuestionConstraints other =
                (AssessmentFactorSearchQuestionConstraints) constraints;
        
        if (this.minNumberOfFactors == null) {
            this.minNumberOfFactors = other.minNumberOfFactors;
        }
        if (this.minNumberOfFactorsViolationMessage == null) {
            this.minNumberOfFactorsViolationMessage = other.minNumberOfFactorsViolationMessage;
        }
        
        if (this.maxNumberOfFactors == null) {
            this.maxNumberOfFactors = other.maxNumberOfFactors;
        }
        if (this.maxNumberOfFactorsViolationMessage == null) {
            this.maxNumberOfFactorsViolationMessage = other.maxNumberOfFactorsViolationMessage;
        }
    }
}
