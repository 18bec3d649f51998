/*
 * Float type tied to one dimension; it accepts only FloatSlot values whose unit belongs to that
 * dimension.
 */
package com.weldatec.reflex.ras.api.product.cdi.meta;

import com.weldatec.reflex.ras.api.product.cdi.data.FloatSlot;
import com.weldatec.reflex.ras.api.product.cdi.dimension.Dimension;

public class FloatType extends AbstractTypeBase {

    private final Dimension dimension;
    /**
     * Shared plain float type whose only allowed unit is the empty one.
     */
    public final static FloatType FLOAT = new FloatType("Float", Dimension.DIMENSIONLESS);

    public FloatType(String name, Dimension dimension) {
        super(name);
        this.dimension = dimension;
    }

    @Override
    public boolean isValid(Object other) {
        return (other != null && other instanceof FloatSlot && dimension.hasUnit(((FloatSlot) other).getUnit()));
    }

    @Override
    public TypeTag getTag() {
        return TypeTag.FLOAT_T;
    }

    public Dimension getDimension() {
        return dimension;
    }
}
