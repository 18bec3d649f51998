package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

/**
 * The constraints that apply to {@link MultiSelectionQuestion}s.
 */
public final class MultiSelectionQuestionConstraints extends QuestionConstraints {

    /**
     * Only the ID is stored, so the constraint is serialised as a plain string under the name
     * "exclusiveOption".
     */
    @JsonProperty(value = "exclusiveOption")
    @JsonPropertyDescription("The optional ID of the \"exclusive option\" for a multi-selection question.")
    private String exclusiveOptionId;

    @JsonProperty
    @JsonPropertyDescription("The potential violation message if the \"exclusive option\" would be combined with a second value.")
    private String exclusiveOptionViolationMessage;

    /**
     * Returns the optional ID of an "exclusive" option.
     *
     * @return  The id of an exclusive option.
     */
    public String getExclusiveOptionId() {
        return exclusiveOptionId;
    }

    /**
     * Defines the one and only "exclusive" option for a multi-select question.
     *
     * @param exclusiveOption The exclusive option to set.
     */
    public void setExclusiveOption(Option exclusiveOption) {
        // Null is rejected, so once set the exclusive option ID can be replaced but never cleared
        // through these setters.
        if (exclusiveOption == null) {
            throw new IllegalArgumentException("Exclusive option must not be <null>.");
        }
        this.exclusiveOptionId = exclusiveOption.getId();
    }

    /**
     * Defines the one and only "exclusive" option for a multi-select question.
     *
     * @param exclusiveOption A <code>OptionReference</code> of the exclusive option to be set.
     */
    public void setExclusiveOption(OptionReference exclusiveOption) {
        if (exclusiveOption == null) {
            throw new IllegalArgumentException("Exclusive option must not be <null>.");
        }
        this.exclusiveOptionId = exclusiveOption.getOptionId();
    }

    /**
     * Returns the custom violation message if the "exclusive option" would be combined with a second value.
     *
     * @return  the violation message.
     */
    public String getExclusiveOptionViolationMessage() {
        return exclusiveOptionViolationMessage;
    }

    /**
     * Defines the custom violation message if the "exclusive option" would be combined with a second value.
     *
     * @param exclusiveOptionViolationMessage The message to set.
     */
    public void setExclusiveOptionViolationMessage(String exclusiveOptionViolationMessage) {
        this.exclusiveOptionViolationMessage = exclusiveOptionViolationMessage;
    }

    /**
     * Values from the other constraints fill only fields that are still null; values already
     * present here always win.
     */
    @Override
    void restoreMissingStaticDataFrom(QuestionConstraints constraints) {
        super.restoreMissingStaticDataFrom(constraints);

        // The cast assumes both questions are of the same type; other constraint types fail with
        // ClassCastException.
        MultiSelectionQuestionConstraints other = (MultiSelectionQuestionConstraints) constraints;

        if (exclusiveOptionId == null) {
            exclusiveOptionId = other.exclusiveOptionId;
        }
        if (exclusiveOptionViolationMessage == null) {
            exclusiveOptionViolationMessage = other.exclusiveOptionViolationMessage;
        }
    }
}
