/*
 * Base for model classes that keep every JSON property a subclass does not name. Jackson's
 * any-setter puts such properties into the raw map, and the any-getter writes them back out. The
 * constructor guarantees the map is never null.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RawFieldsContainer <T extends RawFieldsContainer<T>> {
    @JsonPropertyDescription("All fields that are unknown to cep and are just passed transparently.")
    protected final Map<String, Object> raw;

    protected RawFieldsContainer(final Map<String, Object> raw) {
        if (null == raw) {
            this.raw = new LinkedHashMap<>();
        } else {
            this.raw = raw;
        }
    }

    @JsonAnySetter
    void add(final String key, final Object value) {
        this.raw.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getRaw() {
        // Returns a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(raw);
    }
}
