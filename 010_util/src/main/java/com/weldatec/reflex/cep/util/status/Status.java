/*
 * Immutable JSON pair of a status code and name, kept as strings, with copy-on-change methods so
 * shared instances such as EMPTY are never altered.
 */
package com.weldatec.reflex.cep.util.status;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Immutable status code and name, e.g. "200" and "available".
 */
public final class Status {

    public static final Status EMPTY = new Status(null, null);

    /**
     * Text, not a number: "200" and "0200" are unequal.
     */
    public final String code;

    public final String name;

    public Status(@JsonProperty("code") final String code,
                  @JsonProperty("name") final String name) {
        this.code = code;
        this.name = name;
    }

    public Status withCode(final String code) {
        return new Status(code, name);
    }

    public Status withName(final String name) {
        return new Status(code, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Status that = (Status) o;
        return Objects.equals(code, that.code) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }
}
