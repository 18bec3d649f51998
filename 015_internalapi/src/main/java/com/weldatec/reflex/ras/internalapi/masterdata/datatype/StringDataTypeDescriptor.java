/*
 * Descriptor for the plain string type, always constructed with the fixed name String.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

public class StringDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    public static final String STRING_DATA_TYPE_NAME = "String";

    public StringDataTypeDescriptor() {
        super(STRING_DATA_TYPE_NAME);
    }
}
