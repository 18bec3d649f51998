/*
 * Contract for a decimal number with a unit, a precision and a rounding mode. It offers
 * arithmetic, rounding and unit conversion, each returning a NumberValue, and a precision
 * comparison between values.
 */
package com.weldatec.reflex.ras.internalapi.values;

import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;

public interface NumberValue extends Comparable<NumberValue> {

    /**
     * The upper boundary for precision values
     */
    int MAX_PRECISION = 20;

    NumberValue root(NumberValue degree);

    BigDecimal getValue();

    NumberValue power(NumberValue exponent);

    NumberValue add(NumberValue number);

    NumberValue subtract(NumberValue number);

    NumberValue divide(NumberValue divisor);

    NumberValue multiply(NumberValue number);

    NumberValue negate();

    int getPrecision();

    RoundingMode getRoundingMode();

    NumberValue round(int precision, RoundingMode roundingMode);

    Unit getUnit();

    boolean hasLowerPrecisionThan(NumberValue number);

    /**
     * The caller passes the precision and rounding mode for the converted result along with the
     * target unit.
     */
    NumberValue convert(Unit desiredUnit, int precision, RoundingMode roundingMode);

}
