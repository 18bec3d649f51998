/*
 * Base for types that keeps the type name, leaving the validity check and the tag to subclasses.
 */
package com.weldatec.reflex.ras.api.product.cdi.meta;

import com.weldatec.reflex.ras.api.product.cdi.base.Type;

public abstract class AbstractTypeBase implements Type {

    private final String typeName;

    protected AbstractTypeBase(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public abstract boolean isValid(Object val);

}
