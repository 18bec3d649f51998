/*
 * Error response body with final fields. Jackson writes these fields in a fixed order and skips
 * null or empty ones, and can read the body back through the annotated constructor. Fields beyond
 * the five named ones live in the raw map. On output the any-getter writes each map entry as a
 * top-level property. On input the any-setter collects unrecognised properties into the map.
 * equals, hashCode and toString cover all six fields, and toString is the text that the plain-text
 * writer sends.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;

import io.swagger.annotations.ApiModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A generic and flexible model for error response bodies
 */
@ApiModel(description = "A generic model for server side error descriptions. Verbosity can be configured via " +
        "'com.weldatec.reflex.cep.util.mvc.errors.detailedErrorResponse' configuration")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"message", "status", "location", "validations", "exception"})
public final class ErrorModel {
    
    /**
     * Human (and machine parseable) description of the error
     */
    public final String message;

    /**
     * HTTP Status Code
     */
    public final Integer status;

    /**
     * Location of an error in provided input
     */
    public final LocationModel location;

    /**
     * Validation errors of the input
     */
    public final List<ValidationError> validations;

    /**
     * A serialized backtrace of an internal server error
     */
    public final ExceptionModel exception;

    /**
     * Any additional overflow fields are stored here instead of causing a hard error when introducing a new field.
     */
    @JsonPropertyDescription("All fields that are exception specific and are just passed transparently.")
    final Map<String, Object> raw;

    // Jackson calls this for each incoming property that matches no constructor parameter. For
    // example, {"message":"x","upstream":{}} puts upstream into raw. It writes into the map the
    // constructor stored.
    @JsonAnySetter
    void add(String name, Object value) {
        this.raw.put(name, value);
    }

    // Returns a read-only view of the map. Jackson writes each entry next to message and status,
    // which is how handler extras such as supportedMediaTypes reach the client. An empty map adds
    // nothing.
    @JsonAnyGetter
    public Map<String, Object> getRaw() {
        return Collections.unmodifiableMap(raw);
    }

    // message is required when reading JSON. A null raw is replaced by a new empty HashMap, so add
    // and getRaw never see null. A non-null map is kept as given, not copied.
    public ErrorModel(@JsonProperty(value = "message", required = true) String message,
                        @JsonProperty("status") Integer status,
                        @JsonProperty("location") LocationModel location,
                        @JsonProperty("validations") List<ValidationError> validations,
                        @JsonProperty("exception") ExceptionModel exception,
                        @JsonProperty("__raw") Map<String, Object> raw) {
        this.message = message;
        this.status = status;
        this.location = location;
        this.validations = validations;
        this.exception = exception;
        if (raw != null) {
            this.raw = raw;
        } else {
            this.raw = Maps.newHashMap();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ErrorModel that = (ErrorModel) o;
        return Objects.equals(message, that.message) &&
                Objects.equals(status, that.status) &&
                Objects.equals(location, that.location) &&
                Objects.equals(validations, that.validations) &&
                Objects.equals(exception, that.exception) &&
                Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, status, location, validations, exception, raw);
    }

    // omitNullValues drops null fields, but raw is never null, so it always appears. For example,
    // the minimal 404 model prints ErrorModel{message=Not Found, status=404, raw={}}.
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("message", message)
                .add("status", status)
                .add("location", location)
                .add("validations", validations)
                .add("exception", exception)
                .add("raw", raw)
                .toString();
    }
}
