/*
 * Describes a tag by name and the data type its values carry. Equality and hashing add the data
 * type to the base name comparison, so two tags with one name but different data types are
 * distinct.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;

import java.util.Objects;

/**
 * Definition of a tag: its name and the data type of the values its instances carry.
 */
public class TagDescriptor extends AbstractModelDescriptor {

    private static final long serialVersionUID = 1L;

    private final AbstractDataTypeDescriptor dataType;

    public TagDescriptor(final String tagName, final AbstractDataTypeDescriptor dataType) {
        super(tagName);
        this.dataType = dataType;
    }

    public AbstractDataTypeDescriptor getDataType() {
        return dataType;
    }

    @Override
    public int hashCode() {
        // The data type takes part through its own hashCode and equals, which must agree with each
        // other for this hash to stay consistent with equals.
        return Objects.hash(super.hashCode(), dataType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        TagDescriptor other = (TagDescriptor) obj;
        return super.equals(other) && Objects.equals(dataType, other.dataType);
    }
}
