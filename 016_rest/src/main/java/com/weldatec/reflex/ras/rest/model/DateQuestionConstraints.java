/*
 * Holds the optional earliest and latest allowed date of a date question as strings, plus the
 * message to show when each bound is broken, all read and written by Jackson as JSON properties.
 * DateQuestion.Factory fills the bounds by formatting the variable's minimum and maximum with the
 * question's precision. restoreMissingStaticDataFrom lets a partly filled instance take every
 * field it lacks from another one, after the superclass has done the same for its own data.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

/**
 * <p>
 *     The constraints that may apply to a {@link DateQuestion}.
 * </p>
 *
 */
public class DateQuestionConstraints extends QuestionConstraints {

    /**
     * Stored as text in the question's date format rather than as a parsed date; null means there
     * is no lower bound.
     */
    @JsonPropertyDescription("The minimal value with which the date question may be answered.")
    @JsonProperty
    private String minValue;

    @JsonPropertyDescription("The maximal value with which the date question may be answered.")
    @JsonProperty
    private String maxValue;

    @JsonPropertyDescription("The potential violation message if the value would be less than the minValue.")
    @JsonProperty
    private String minValueViolationMessage;

    @JsonPropertyDescription("The potential violation message if the value would be greater than the maxValue.")
    @JsonProperty
    private String maxValueViolationMessage;

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValueViolationMessage() {
        return minValueViolationMessage;
    }

    public void setMinValueViolationMessage(String minValueViolationMessage) {
        this.minValueViolationMessage = minValueViolationMessage;
    }

    public String getMaxValueViolationMessage() {
        return maxValueViolationMessage;
    }

    public void setMaxValueViolationMessage(String maxValueViolationMessage) {
        this.maxValueViolationMessage = maxValueViolationMessage;
    }


    /**
     * The argument is cast, so passing any other QuestionConstraints subtype throws
     * ClassCastException.
     */
    @Override
    void restoreMissingStaticDataFrom(QuestionConstraints constraints) {
        super.restoreMissingStaticDataFrom(constraints);
        DateQuestionConstraints other = (DateQuestionConstraints)constraints;
        // Only null fields are copied, so values already present win; an empty string counts as
        // present and is kept.
        if (this.minValue == null) {
            this.minValue = other.minValue;
        }
        if (this.minValueViolationMessage == null) {
            this.minValueViolationMessage = other.minValueViolationMessage;
        }
        if (this.maxValue == null) {
            this.maxValue = other.maxValue;
        }
        if (this.maxValueViolationMessage == null) {
            this.maxValueViolationMessage = other.maxValueViolationMessage;
        }
    }

}
