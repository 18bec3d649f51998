/*
 * Records who changed an answer and when, as the source's typed id string and a UTC timestamp
 * string, and carries the metadata support of its parent. Equality and hash use only source and
 * timestamp, so any attached metadata does not affect them.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.rest.model.provided.Source;
import com.weldatec.reflex.ras.runtime.util.DateUtils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Objects;

public class AnswerModificationInfo extends AbstractMetadataContainingModelObject {

    @JsonProperty("source")
    @JsonPropertyDescription("The source of the modification, indicating who modified the answer.")
    private String source;

    @JsonProperty("timestamp")
    @JsonPropertyDescription("The timestamp at which the answer was modified.")
    private String timestamp;

    public static String currentTimestamp() {
        // Formats the current UTC time to whole seconds, with a literal T between date and time
        // and no offset suffix.
        return DateUtils.formatter("yyyy-MM-dd'T'HH:mm:ss")
                .format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    public AnswerModificationInfo(final Source source) {
        this(source, currentTimestamp());
    }

    public AnswerModificationInfo(final Source source, final String timestamp) {
        // A null source is rejected up front because only its typed id is stored; the timestamp,
        // by contrast, may be null.
        if (source == null) {
            throw new IllegalArgumentException("Source of answer-modification must not be <null>.");
        }
        this.source = source.getTypedId();
        this.timestamp = timestamp;
    }

    /**
     * Leaves both source and timestamp null.
     */
    private AnswerModificationInfo() {
        super();
    }

    public String getSource() {
        return source;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, timestamp);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals a plain instance, even when
        // the fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AnswerModificationInfo other = (AnswerModificationInfo) obj;
        return Objects.equals(source, other.source) && Objects.equals(timestamp, other.timestamp);
    }

}
