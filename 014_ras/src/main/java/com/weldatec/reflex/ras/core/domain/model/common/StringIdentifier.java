package com.weldatec.reflex.ras.core.domain.model.common;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * The base class for identifiers, providing common features like implementation of equals and hashCode and
 * ensuring that an identifier is never blank.
 */
public abstract class StringIdentifier extends AbstractIdentifier {

    private final String id;

    /**
     * Generates an identifier with the given id.
     * 
     * @param id
     *            String representation of the core identifier
     */
    protected StringIdentifier(final String id) {
        // Null and blank ids are both rejected, so every instance carries non-blank text; the
        // stored id keeps its original whitespace.
        Preconditions.checkArgument(id != null, "Can't build an StringIdentifier from 'null'");
        if (id.trim().isEmpty()) {
            throw new IllegalArgumentException("A blank string cannot be transformed into an identifier");
        }
        this.id = id;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison means two different identifier subclasses with equal text are
        // never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final StringIdentifier that = (StringIdentifier) obj;
        return Objects.equals(this.id, that.id);
    }

    /**
     * The raw id is returned unchanged, so toString can serve as the identifier's value.
     */
    public String toString() {
        return id;
    }

}
