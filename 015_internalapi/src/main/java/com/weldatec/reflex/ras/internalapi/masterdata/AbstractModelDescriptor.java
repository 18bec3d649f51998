package com.weldatec.reflex.ras.internalapi.masterdata;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the master data descriptors, read with Java serialization; two descriptors are equal
 * when they are of the same class and have the same name.
 */
public abstract class AbstractModelDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    protected AbstractModelDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // The class name is hashed instead of the Class object, so the hash is the same in every
        // run.
        return Objects.hash(getClass().getName(), name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // An exact class match means descriptors of different kinds are never equal, even with
        // equal names.
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        AbstractModelDescriptor other = (AbstractModelDescriptor) obj;
        return Objects.equals(name, other.name);
    }
}
