/*
 * Base for REST model objects that convert themselves to and from JSON, using a new Jackson
 * ObjectMapper on each call. The annotations make Jackson read and write fields directly, ignoring
 * getters and setters, and leave out null and empty values. deepCopy chains toJsonString and
 * valueOf, so a copy holds only what survives that round trip.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.io.StringWriter;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                creatorVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AbstractModelObject implements Serializable {

    public final String toJsonString() {
        final StringWriter stringWriter = new StringWriter();
        try {
            new ObjectMapper().writeValue(stringWriter, this);
        } catch (final Exception e) {
            throw new RuntimeException("Cannot write object json", e);
        }
        return stringWriter.toString();
    }

    public final AbstractModelObject valueOf(final String json) {
        try {
            // Reads into the runtime class of this instance, so a subclass gets its own type back;
            // the receiver itself is not changed.
            return new ObjectMapper().readValue(json, this.getClass());
        } catch (final Exception e) {
            throw new RuntimeException("Cannot create object from json", e);
        }
    }

    public final Object deepCopy() {
        return valueOf(this.toJsonString());
    }

}
