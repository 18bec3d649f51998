package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Identifies the different question answer state.
 */
public enum QuestionAnswerState {

    /**
     * The question has not been answered.
     */
    Absent("absent"),

    /**
     * The question is missing an answer.
     */
    Missing("missing"),

    /**
     * Indicates that the question has a valid answer.
     */
    Valid("valid"),

    /**
     * Indicates that the answer to the question is invalid.
     */
    Invalid("invalid"),

    /**
     * Indicates that the answer to the question is not fully completed.
     */
    Incomplete("incomplete"),

    /**
     * The lone semicolon ends the constant list, so new constants can be added before it with a
     * trailing comma.
     */
    ;

    private final String id;

    /**
     * Used for JSON input. The match is on the lowercase ID and is case-sensitive, so "Valid" or
     * an unknown value throws IllegalArgumentException.
     */
    @JsonCreator
    private static QuestionAnswerState valueOfId(final String id) {
        for (final QuestionAnswerState value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException("No answer state with the specified ID exists: " + id);
    }

    private QuestionAnswerState(final String id) {
        this.id = id;
    }

    /**
     * Returns the ID identifying the answer state.
     *
     * @return The ID identifying the answer state.
     */
    @JsonValue
    public String getId() {
        return id;
    }
}
