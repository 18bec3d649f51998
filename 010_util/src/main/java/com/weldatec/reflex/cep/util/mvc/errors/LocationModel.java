/*
 * Position of a parse error in a request body, copied from a Jackson JsonLocation as character
 * offset, line and column. renderJsonParseException puts it in the error body, and toString prints
 * it as offset (line:column).
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonLocation;

import java.util.Objects;

/**
 * Model for location within an input stream, usually the JSON body.
 *
 * Just a wrapper around {@link JsonLocation} with property renaming semantics.
 */
final class LocationModel {

    public final Long charOffset;
    public final int line;
    public final int column;

    public static LocationModel fromJsonLocation(JsonLocation jsonLocation) {
        // Jackson reports -1 when it does not know the character offset. That case becomes null
        // rather than a negative offset.
        Long nullableCharOffset = jsonLocation.getCharOffset() == -1 ? null : jsonLocation.getCharOffset();
        return new LocationModel(nullableCharOffset,
                jsonLocation.getLineNr(),
                jsonLocation.getColumnNr());
    }

    public LocationModel(@JsonProperty("charOffset") Long charOffset,
                           @JsonProperty("line") int line,
                           @JsonProperty("column") int column) {
        this.charOffset = charOffset;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        return charOffset + " (" + line + ":" + column + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocationModel that = (LocationModel) o;
        return Objects.equals(charOffset, that.charOffset) &&
                Objects.equals(line, that.line) &&
                Objects.equals(column, that.column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(charOffset, line, column);
    }
}
