/*
 * Typed identifier value object. The same string can name things of different classes, so equality
 * and hashing use both value and type through Guava's Objects helpers. An identifier for one class
 * never equals one for another.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Objects;

/**
 * Typed identifier: a string value together with the class of what it identifies.
 */
public class Identifier<T> {
    private final String value;
    private final Class<T> type;

    public Identifier(String value, Class<T> type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // With getClass, a subclass instance never equals a plain Identifier.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Identifier<?> other = (Identifier<?>) obj;
        return Objects.equal(this.value, other.value) && Objects.equal(this.type, other.type);
    }
}
