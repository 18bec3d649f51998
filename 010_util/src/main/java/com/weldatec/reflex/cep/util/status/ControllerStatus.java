/*
 * Immutable JSON value pairing a service Identifier with its Status. withId and withStatus return
 * a new instance with one part replaced and leave the receiver unchanged. Shared instances such as
 * EMPTY therefore cannot be altered.
 */
package com.weldatec.reflex.cep.util.status;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Immutable status of a service: which service and version it is, and how it is.
 */
public final class ControllerStatus {

    /**
     * Starting point for building a status; both parts are null, so readers of id or status must
     * allow for null.
     */
    public static final ControllerStatus EMPTY = new ControllerStatus(null, null);

    public final Identifier id;

    public final Status status;

    public ControllerStatus(@JsonProperty("id") final Identifier id,
                            @JsonProperty("status") final Status status) {
        this.id = id;
        this.status = status;
    }

    public ControllerStatus withId(final Identifier id) {
        return new ControllerStatus(id, status);
    }

    public ControllerStatus withStatus(final Status status) {
        return new ControllerStatus(id, status);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ControllerStatus that = (ControllerStatus) o;
        return Objects.equals(id, that.id) && Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, status);
    }
}
