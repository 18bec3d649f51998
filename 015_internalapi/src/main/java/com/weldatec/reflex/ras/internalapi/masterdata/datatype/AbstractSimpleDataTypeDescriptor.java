/*
 * Base for simple data types; its constructor only passes the type name upward.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

public abstract class AbstractSimpleDataTypeDescriptor extends AbstractDataTypeDescriptor {
    protected AbstractSimpleDataTypeDescriptor(String dataTypeName) {
        super(dataTypeName);
    }
}
