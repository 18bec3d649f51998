/*
 * A float value held as a BigDecimal together with a unit, whose FloatType supplies the dimension
 * used for conversion and comparison. The slot is its own value, so getValue and setValue pass
 * FloatSlot objects around. compareTo converts this slot into the other operand's unit before
 * comparing the numbers.
 */
package com.weldatec.reflex.ras.api.product.cdi.data;

import com.weldatec.reflex.ras.api.product.cdi.base.NumberWithUnit;
import com.weldatec.reflex.ras.api.product.cdi.dimension.Dimension;
import com.weldatec.reflex.ras.api.product.cdi.meta.FloatType;

import java.math.BigDecimal;

public class FloatSlot extends AbstractSlot<FloatSlot> implements NumberWithUnit<BigDecimal> {

    private BigDecimal value;
    private String unit;

    /**
     * Throws IllegalArgumentException when the unit is not among the units of the type's
     * dimension.
     */
    protected void assertUnit(String unit, FloatType type) {
        if (!type.getDimension().hasUnit(unit)) {
            throw new IllegalArgumentException(("Unit '" + unit + "' is not valid for the dimension '" + type.getDimension().getName() + "' of type '" + type.getTypeName() + "'."));
        }
    }

    /**
     * Constructors without a unit store the empty string, which is the single unit of
     * Dimension.DIMENSIONLESS.
     */
    public FloatSlot(double value, FloatType type) {
        super(type);
        // BigDecimal.valueOf goes through the double's shortest string form, so 0.1 is stored as
        // 0.1 rather than its full binary expansion.
        this.value = BigDecimal.valueOf(value);
        this.unit = "";
    }

    public FloatSlot(double value, String unit, FloatType type) {
        super(type);
        this.value = BigDecimal.valueOf(value);
        this.unit = unit;
    }

    public FloatSlot(BigDecimal value, FloatType type) {
        super(type);
        this.value = value;
        this.unit = "";
    }

    public FloatSlot(BigDecimal value, String unit, FloatType type) {
        super(type);
        this.value = value;
        this.unit = unit;
    }

    @Override
    public FloatSlot getValue() {
        return this;
    }

    /**
     * Copies only the number and unit from the given slot; this slot's type and status stay as
     * they were.
     */
    @Override
    public void setValue(FloatSlot value) {
        unit = value.unit;
        this.value = value.value;
    }

    @Override
    public BigDecimal getNumber() {
        return value;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public Dimension getDimension() {
        return ((FloatType) getType()).getDimension();
    }

    /**
     * When the units already match, returns this slot itself. Otherwise it scales by the
     * dimension's from/to factor, for example 5 with a factor of 0.001 gives 0.005 in a new slot
     * of the same type. An unknown unit makes conversionFactor throw.
     */
    public FloatSlot convertToUnit(String toUnit) {
        if (toUnit.equals(this.getUnit())) return  this;
        BigDecimal conv = ((FloatType) getType()).getDimension().conversionFactor(this.getUnit(), toUnit);
        return new FloatSlot(this.getNumber().multiply(conv), toUnit, (FloatType) getType());
    }

    @Override
    public int compareTo(NumberWithUnit<BigDecimal> other) {
        return convertToUnit(other.getUnit()).getNumber().compareTo(other.getNumber());
    }
}
