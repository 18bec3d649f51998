/*
 * Immutable message attached to a question, bound from JSON by Jackson through the annotated
 * constructor. It carries the text, a severity type, a flag for newness and the raw field map
 * handed to RawFieldsContainer. Equality, hashing and the string form all cover the same four
 * values, including the raw map. Two messages that differ only in raw fields are therefore not
 * equal.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

/**
 * A validation or conflict message that the RAS attaches to a question.
 */
@ApiModel(description = "A validation or conflict message of a question.")
public final class ValidationMessage extends RawFieldsContainer<ValidationMessage> {

    @JsonPropertyDescription("The text of the message.")
    public final String message;

    @JsonPropertyDescription("The type of the message.")
    public final Type type;

    /**
     * Boxed, so an absent flag stays null and is told apart from false; equals compares it with
     * Objects.equals for that reason.
     */
    @JsonPropertyDescription("A flag indicating if this message has been newly added, compared to the preceding assessment.")
    public final Boolean isNew;

    /**
     * The lowercase constant names are the JSON values as written.
     */
    public enum Type {
        error,
        warning,
        info
    }

    /**
     * Jackson binds each argument by its JSON name; the "__raw" map goes to the superclass
     * constructor, and the inherited raw field takes part in equals, hashCode and toString.
     */
    public ValidationMessage(@JsonProperty("message") final String message,
                             @JsonProperty("type") final Type type,
                             @JsonProperty("isNew") final Boolean isNew,
                             @JsonProperty("__raw") final Map<String, Object> raw) {
        super(raw);
        this.message = message;
        this.type = type;
        this.isNew = isNew;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check keeps equality symmetric; a null argument is unequal, not an error.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ValidationMessage that = (ValidationMessage) o;
        // Type is an enum, so == is enough and also treats two null types as equal.
        return Objects.equals(message, that.message) && type == that.type && Objects.equals(isNew, that.isNew) && Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, type, isNew, raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("message", message).add("type", type).add("isNew", isNew).add("raw", raw).toString();
    }
}
