/*
 * Common base for data type descriptors; its constructor only passes the type name upward.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

public abstract class AbstractDataTypeDescriptor extends AbstractModelDescriptor {
    protected AbstractDataTypeDescriptor(String name) {
        super(name);
    }
}
