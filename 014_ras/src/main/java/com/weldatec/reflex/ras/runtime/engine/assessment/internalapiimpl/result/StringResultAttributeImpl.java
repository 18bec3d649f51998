/*
 * Represents a plain text result attribute; the superclass handles the parent, name and value, and
 * this class adds copying and the descriptor check.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.StringResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;

public class StringResultAttributeImpl extends ResultAttributeImpl<String> implements StringResultAttribute {
    public StringResultAttributeImpl(Result parentResult, String name, String value) {
        super(parentResult, name, value);
    }

    @Override
    public StringResultAttributeImpl createCopy() {
        // The copy keeps the same parent result, so it is attached to the same result as the
        // original.
        return new StringResultAttributeImpl(getParentResult(), getName(), getValue());
    }

    @Override
    public boolean isOfDescriptorType(ResultAttributeDescriptor descriptorType) {
        AbstractSimpleDataTypeDescriptor dataType = descriptorType.getDataType();
        // Matches whenever the descriptor's data type is a string type, whatever the attribute's
        // name or value.
        return dataType instanceof StringDataTypeDescriptor;
    }
}
