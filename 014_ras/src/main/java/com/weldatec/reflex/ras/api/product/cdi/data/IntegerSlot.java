/*
 * An integer-kind value held as a BigDecimal with a unit, whose IntType supplies the dimension for
 * conversion and comparison. The slot is its own value, so setValue copies the number and unit
 * from another IntegerSlot. Comparison converts this slot's number into the other operand's unit.
 */
package com.weldatec.reflex.ras.api.product.cdi.data;

import com.weldatec.reflex.ras.api.product.cdi.base.NumberWithUnit;
import com.weldatec.reflex.ras.api.product.cdi.dimension.Dimension;
import com.weldatec.reflex.ras.api.product.cdi.meta.IntType;

import java.math.BigDecimal;

public class IntegerSlot extends AbstractSlot<IntegerSlot> implements NumberWithUnit<BigDecimal> {
    private BigDecimal value;
    private String unit;

    /**
     * Throws IllegalArgumentException when the unit is not defined in the type's dimension.
     */
    protected void assertUnit(String unit, IntType type) {
        if (!type.getDimension().hasUnit(unit)) {
            throw new IllegalArgumentException(("Unit '" + unit + "' is not valid for the dimension '" +
                    type.getDimension().getName() + "' of type '" + type.getTypeName() + "'."));
        }
    }

    /**
     * Without a unit the slot holds the empty string, which is the unit of
     * Dimension.DIMENSIONLESS.
     */
    public IntegerSlot(BigDecimal value, IntType type) {
        super(type);
        this.value = value;
        this.unit = "";
    }

    public IntegerSlot(BigDecimal value, String unit, IntType type) {
        super(type);
        this.value = value;
        this.unit = unit;
    }

    @Override
    public IntegerSlot getValue() { return this; }

    @Override
    public BigDecimal getNumber() { return value; }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public Dimension getDimension() {
        return ((IntType) getType()).getDimension();
    }


    @Override
    public void setValue(IntegerSlot val) {
        unit = val.unit;
        value = val.value;
    }

    /**
     * Returns a bare BigDecimal rather than a slot, and looks up the factor even when the units
     * match. The result can be fractional: 3 with a factor of 0.5 gives 1.5.
     */
    public BigDecimal convertToUnit(String toUnit) {
        BigDecimal conv = ((IntType) getType()).getDimension().conversionFactor(this.getUnit(), toUnit);
        return getNumber().multiply(conv);
    }

    @Override
    public int compareTo(NumberWithUnit<BigDecimal> other) {
        return this.convertToUnit(other.getUnit()).compareTo(other.getNumber());
    }
}
