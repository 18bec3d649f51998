/*
 * One failed validation constraint, as listed in ErrorModel's validations. It holds the name of
 * the validated object and the constraint's default message, and two instances are equal when both
 * values match.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.validation.ObjectError;

/**
 * Description of a failed custom validation like annotated field values.
 */
final class ValidationError {

    /**
     * Name of the input object (aka Bean)
     */
    public final String objectName;

    /**
     * Human (and machine parseable) description
     */
    public final String message;

    /**
     * The constructor is annotated for Jackson so that a validations list can be read back from
     * JSON.
     */
    ValidationError(@JsonProperty("objectName") String objectName,
                      @JsonProperty("message") String message) {
        this.objectName = objectName;
        this.message = message;
    }

    /**
     * Keeps the object name and the default message only; for a field error the field name is not
     * copied. The default message can be null if the error was registered without one.
     */
    public static ValidationError fromObjectError(ObjectError objectError) {
        return new ValidationError(objectError.getObjectName(), objectError.getDefaultMessage());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ValidationError that = (ValidationError) o;
        return Objects.equals(objectName, that.objectName) &&
                Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectName, message);
    }
}
