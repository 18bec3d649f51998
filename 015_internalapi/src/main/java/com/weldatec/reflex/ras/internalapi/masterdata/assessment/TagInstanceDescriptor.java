package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;

import java.util.Objects;

/**
 * A tag assigned to an element, named like its tag; the value may be null for a tag without one.
 */
public class TagInstanceDescriptor extends AbstractModelDescriptor {

    private static final long serialVersionUID = 1L;

    private final TagDescriptor tag;
    private final LiteralDescriptor value;

    public TagInstanceDescriptor(final String tagName, final TagDescriptor tag, final LiteralDescriptor value) {
        super(tagName);
        this.tag = tag;
        this.value = value;
    }

    public TagDescriptor getTag() {
        return tag;
    }

    public LiteralDescriptor getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), tag, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        TagInstanceDescriptor other = (TagInstanceDescriptor) obj;
        return super.equals(other) && Objects.equals(tag, other.tag) && Objects.equals(value, other.value);
    }
}
