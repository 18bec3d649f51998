package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

/**
 * Simple data type always named "Key".
 */
public class KeyDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    private static final String KEY_DATA_TYPE_NAME = "Key";

    public KeyDataTypeDescriptor() {
        super(KEY_DATA_TYPE_NAME);
    }
}
