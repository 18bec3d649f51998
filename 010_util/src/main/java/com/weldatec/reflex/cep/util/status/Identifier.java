/*
 * Immutable JSON value of a service's name and version. It is built up from EMPTY through withName
 * and withVersion, each copying the other field into a new instance.
 */
package com.weldatec.reflex.cep.util.status;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Immutable name and version of a service.
 */
public final class Identifier {

    /**
     * Both fields are null; with Objects.equals, EMPTY equals any other Identifier whose two
     * fields are null.
     */
    public static final Identifier EMPTY = new Identifier(null, null);

    public final String name;

    public final String version;

    public Identifier(@JsonProperty("name") final String name,
                      @JsonProperty("version") final String version) {
        this.name = name;
        this.version = version;
    }

    public Identifier withName(final String name) {
        return new Identifier(name, version);
    }

    public Identifier withVersion(final String version) {
        return new Identifier(name, version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Identifier that = (Identifier) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }
}
