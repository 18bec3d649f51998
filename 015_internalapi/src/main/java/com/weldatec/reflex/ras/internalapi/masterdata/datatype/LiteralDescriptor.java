package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * A constant value as written in the knowledge base: a single value, and for a multiple selection
 * also the set of selected values. The value is read according to the data type it is used for.
 */
public class LiteralDescriptor extends AbstractModelDescriptor {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final Set<String> values;

    public LiteralDescriptor(String name, String value, Set<String> values) {
        super(name);
        this.value = value;
        this.values = values;
    }

    public String getValue() {
        return value;
    }

    public Set<String> getValues() {
        return values == null ? null : Collections.unmodifiableSet(values);
    }

    @Override
    public String toString() {
        return values == null ? value : values.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), value, values);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        LiteralDescriptor other = (LiteralDescriptor) obj;
        return super.equals(other) && Objects.equals(value, other.value) && Objects.equals(values, other.values);
    }
}
