/*
 * Records who last changed an answer and when, as an immutable value with a source string, a
 * timestamp and any extra JSON properties kept under "__raw". Changes are made by with-methods
 * that return a new instance and keep the other fields. A static helper builds the source string
 * from a Source object. Equality, hashing and toString all cover source, timestamp and raw.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.converter.RasDateDeserializer;
import com.weldatec.reflex.cep.model.assessment.converter.RasDateSerializer;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

@ApiModel(description = "Information about the modification of an answer given to a question. It is recorded who modified the answer and when it was modified the last time.")
public final class AnswerModificationInfo extends RawFieldsContainer<AnswerModificationInfo> {

    @JsonPropertyDescription("The source of the modification, indicating who modified the answer.")
    public final String source;

    /**
     * The timestamp is read and written through the Ras date converters, not Jackson's default
     * DateTime handling, so the JSON form is whatever those converters produce.
     */
    @JsonDeserialize(converter = RasDateDeserializer.class)
    @JsonSerialize(converter = RasDateSerializer.class)
    @JsonPropertyDescription("The timestamp at which the answer was modified.")
    public final DateTime timestamp;

    /**
     * All-null starting value; callers can chain withSource and withTimestamp from it without a
     * constructor call.
     */
    public static final AnswerModificationInfo EMPTY = new AnswerModificationInfo(null, null, null);

    /**
     * Builds a new instance and passes the same raw map on, so the copy and this object share that
     * map.
     */
    public AnswerModificationInfo withSource(final String source) {
        return new AnswerModificationInfo(source, this.timestamp, this.raw);
    }

    public AnswerModificationInfo withTimestamp(final DateTime timestamp) {
        return new AnswerModificationInfo(this.source, timestamp, this.raw);
    }

    /**
     * Creates a string which can be used in answer modification info.
     *
     * @param source The source which should be turned into a string.
     * @return The string representation of a {@link Source}.
     */
    public static String toAnswerModificationSource(final Source source) {
        // Nulls are skipped, not printed as "null", and each part is turned into text with
        // toString. Example: id "a1" and type USER give "a1:USER"; a null id gives ":USER"; a null
        // type gives "a1:".
        return Joiner.on("").skipNulls().join(source.id, ":", source.type);
    }

    public AnswerModificationInfo(@JsonProperty("source") final String source,
                                  @JsonProperty("timestamp") final DateTime timestamp,
                                  @JsonProperty("__raw") final Map<String, Object> raw) {
        super(raw);
        this.source = source;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AnswerModificationInfo that = (AnswerModificationInfo) o;
        // All three fields take part, so two infos with the same source and time but different raw
        // fields are not equal.
        return Objects.equals(source, that.source) && Objects.equals(timestamp, that.timestamp) && Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, timestamp, raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("source", source).add("timestamp", timestamp).add("raw", raw).toString();
    }
}
