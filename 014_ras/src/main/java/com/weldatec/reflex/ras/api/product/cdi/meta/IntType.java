/*
 * Integer type tied to one dimension; it accepts only IntegerSlot values whose unit belongs to
 * that dimension.
 */
package com.weldatec.reflex.ras.api.product.cdi.meta;

import com.weldatec.reflex.ras.api.product.cdi.data.IntegerSlot;
import com.weldatec.reflex.ras.api.product.cdi.dimension.Dimension;

public class IntType extends AbstractTypeBase {

    private final Dimension dimension;
    /**
     * Shared plain integer type whose only allowed unit is the empty one.
     */
    public final static IntType INTEGER = new IntType("Integer", Dimension.DIMENSIONLESS);


    public IntType(String typeName, Dimension dimension) {
        super(typeName);
        this.dimension = dimension;
    }

    @Override
    public boolean isValid(Object other) {
        return (other != null && other instanceof IntegerSlot && dimension.hasUnit(((IntegerSlot) other).getUnit()));
    }

    @Override
    public TypeTag getTag() {
        return TypeTag.INTEGER_T;
    }

    public Dimension getDimension() { return dimension; }
}
