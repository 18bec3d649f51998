/*
 * Adapts an internal number variable, which stores BigDecimal, to a flex rule API that reads and
 * writes Number. Writes go through the number's string form and reads come back as Double. Units,
 * precisions, rounding mode and constraints pass straight to the delegate.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Optional;

public class NumberVariableImpl
        extends VariableImpl<NumberVariable, BigDecimal, Number>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.NumberVariable {
    public NumberVariableImpl(NumberVariable delegate) {
        super(delegate);
    }

    @Override
    public void updateValue(Number number, Unit unit) {
        // Converting through toString keeps the decimal digits as printed: a Double 0.1 becomes
        // BigDecimal 0.1, not the long binary expansion that new BigDecimal(double) would give. A
        // null number throws NullPointerException here.
        delegate.updateValue(new BigDecimal(number.toString()), unit);
    }

    @Override
    public int getInternalPrecision() {
        return delegate.getInternalPrecision();
    }

    @Override
    public int getDisplayPrecision() {
        return delegate.getDisplayPrecision();
    }

    @Override
    public RoundingMode getRoundingMode() {
        return delegate.getRoundingMode();
    }

    @Override
    public NumberVariableConstraints getConstraints() {
        return delegate.getConstraints();
    }

    @Override
    public void setConstraints(NumberVariableConstraints constraints) {
        delegate.setConstraints(constraints);
    }

    @Override
    public Unit getUnit() {
        return delegate.getUnit();
    }

    @Override
    public Optional<Unit> getDefaultUnit() {
        // Converts the delegate's optional type to java.util.Optional.
        return delegate.getDefaultUnit().toJavaUtil();
    }

    @Override
    public List<Unit> getAvailableUnits() {
        return delegate.getAvailableUnits();
    }

    @Override
    public void setUnit(Unit unit) {
        delegate.setUnit(unit);
    }

    @Override
    public NumberValue getDisplayNumberValue() {
        return delegate.getDisplayNumberValue();
    }

    @Override
    public NumberValue getInternalNumberValue() {
        return delegate.getInternalNumberValue();
    }

    @Override
    public Number getValue() {
        // The result is a Double: a stored BigDecimal 2.50 comes back as 2.5, and a null value
        // stays null.
        return Optional.ofNullable(delegate.getValue()).map(BigDecimal::doubleValue).orElse(null);
    }

    @Override
    public void setValue(Number value) {
        // Unlike updateValue, this accepts null and clears the value. An Integer 3 is stored as
        // BigDecimal 3.
        delegate.setValue(value == null ? null : new BigDecimal(value.toString()));
    }
}
