package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;

import java.util.Objects;

/**
 * List of elements that are all described by one prototype variable.
 */
public class ListDataTypeDescriptor extends AbstractDataTypeDescriptor {

    private static final long serialVersionUID = 1L;

    private final AssessmentVariableDescriptor prototype;

    public ListDataTypeDescriptor(String listDataTypeName, AssessmentVariableDescriptor prototype) {
        super(listDataTypeName);
        this.prototype = prototype;
    }

    public AssessmentVariableDescriptor getPrototype() {
        return prototype;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), prototype);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        ListDataTypeDescriptor other = (ListDataTypeDescriptor) obj;
        return super.equals(other) && Objects.equals(prototype, other.prototype);
    }
}
