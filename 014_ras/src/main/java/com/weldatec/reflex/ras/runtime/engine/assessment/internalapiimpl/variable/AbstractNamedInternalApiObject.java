/*
 * Stores a fixed name that decides equality and hashing for every subclass. The name may be null,
 * and two objects of one class with null names are equal.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

import java.util.Objects;

/**
 * Base of the named internal API implementations; two objects are equal when class and name are
 * equal.
 */
public abstract class AbstractNamedInternalApiObject implements NamedInternalApiObject {

    private final String name;

    protected AbstractNamedInternalApiObject(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Mixing the class into the hash keeps it consistent with equals, which also compares
        // exact classes. Two subclasses sharing the name "x" are unequal even though their names
        // match.
        return Objects.hash(getClass(), name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(name, ((AbstractNamedInternalApiObject) obj).name);
    }
}
