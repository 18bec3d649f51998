/*
 * Holds a decimal with a fixed scale, rounding mode and unit, and provides arithmetic, powers,
 * roots, rounding, comparison and unit conversion. The constructor rescales, so every instance
 * stores exactly precision decimal places. Arithmetic computes with 20 significant digits,
 * rescales to MAX_PRECISION and marks the result dimensionless. compareTo checks unit
 * compatibility and converts through UnitConverters before comparing.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineException;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.internalapi.values.units.UnitConverters;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Number values always have a precision (the scale of the stored value) and a rounding mode.
 * <p>
 * All numbers that are the result of an operation performed on a (set of) other numbers, automatically get a precision
 * of 20 digits with RoundingMode.HALF_UP.
 */
public class NumberValueImpl implements NumberValue {
	private static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;

	/** Scaled to {@link #precision} decimal places */
	private final BigDecimal value;
	/**
	 * The scale of value, that is, the number of decimal places kept.
	 */
	private final int precision;
	private final RoundingMode roundingMode;
	private final Unit unit;

	public NumberValueImpl(BigDecimal value) {
		this(value, OneUnit.ONE);
	}

	public NumberValueImpl(BigDecimal value, Unit unit) {
		this(value, MAX_PRECISION, DEFAULT_ROUNDING_MODE, unit);
	}

	/**
	 * setScale runs before the unit check, so 1.005 at precision 2 with HALF_UP is stored as 1.01.
	 * A null unit is rejected rather than treated as dimensionless.
	 */
	public NumberValueImpl(BigDecimal value, int precision, RoundingMode roundingMode, Unit unit) {
		this.value = value.setScale(precision, roundingMode);
		this.precision = precision;
		this.roundingMode = roundingMode;
		if (unit == null) {
			throw new IllegalArgumentException("use OneUnit.ONE for dimensionless numbers");
		}
		this.unit = unit;
	}

	@Override
	public NumberValue power(final NumberValue exponent) {
		// For exponentation, we don't care about different units.
		try {
			final BigDecimal result;
			// intValueExact fails on a non-zero fraction or a value outside int range. So 2.0
			// takes the exact path, while 2.5 and 1E10 go through double.
			if (isInteger(exponent.getValue())) {
				result = powerWithIntegerExponent(exponent.getValue());
			} else {
				result = powerWithDecimalExponent(exponent.getValue());
			}

			// ArithmeticException from either path, such as zero raised to a negative power, is
			// rethrown as AssessmentEngineException.
			return new NumberValueImpl(result.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE), MAX_PRECISION, DEFAULT_ROUNDING_MODE, OneUnit.ONE);
		} catch (ArithmeticException e) {
			throw new AssessmentEngineException("Assessment aborted due to error in power operation: " + e.getMessage(), e);
		}
	}

	private boolean isInteger(BigDecimal exponent) {
		try {
			exponent.intValueExact();
			return true;
		} catch (ArithmeticException e) {
			return false;
		}
	}

	private BigDecimal powerWithIntegerExponent(BigDecimal exponent) {
		// BigDecimal.pow rejects exponents whose magnitude is above 999999999, which surfaces
		// as AssessmentEngineException.
		final int n = exponent.intValueExact();
		// BigDecimal.pow(int) rejects negative exponents, so these use the MathContext variant,
		// which computes the reciprocal to 20 significant digits: 2^-1 gives 0.5.
		if (n < 0) {
			return value.pow(n, new MathContext(20, DEFAULT_ROUNDING_MODE));
		}
		return value.pow(n);
	}

	private BigDecimal powerWithDecimalExponent(BigDecimal exponent) {
		// Only double precision survives here. A negative base with a fractional exponent, such as
		// -8 to 0.5, yields NaN and becomes ArithmeticException.
		final double result = Math.pow(value.doubleValue(), exponent.doubleValue());
		if (Double.isInfinite(result)) {
			throw new ArithmeticException(String.format("Result of power operation too large: %s^%s", value, exponent));
		} else if (Double.isNaN(result)) {
			throw new ArithmeticException(String.format("Result of power operation is not a number: %s^%s", value, exponent));
		}

		return BigDecimal.valueOf(result);
	}

	/**
	 * The degree is inverted to MAX_PRECISION places, so a cube root uses 1/3, which is not an
	 * integer and takes the double path. A zero degree makes this division throw
	 * ArithmeticException before power's handler is reached.
	 */
	@Override
	public NumberValue root(final NumberValue degree) {
		// For exponentation, we don't care about different units.
		return power(new NumberValueImpl(BigDecimal.ONE.divide(degree.getValue(), MAX_PRECISION, DEFAULT_ROUNDING_MODE)));
	}

	private void ensureDimensionCompatibility(NumberValue b) {
	    // Guava checkState throws IllegalStateException naming both units.
	    Preconditions.checkState(unit.isCompatible(b.getUnit()),
				"Incompatible units " + unit.getName() + " and " + b.getUnit().getName() + " used in operation");
	}

	@Override
	public NumberValue add(NumberValue b) {
		// The sum is rounded to 20 significant digits before rescaling: 12345678901234567890.5 + 0
		// becomes 12345678901234567891. Operand units are not consulted.
		BigDecimal res = value.add(b.getValue(), new MathContext(20, DEFAULT_ROUNDING_MODE));
		res = res.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE);
		return new NumberValueImpl(res, MAX_PRECISION, DEFAULT_ROUNDING_MODE, OneUnit.ONE);
	}

	@Override
	public NumberValue subtract(NumberValue b) {
		BigDecimal res = value.subtract(b.getValue(), new MathContext(20, DEFAULT_ROUNDING_MODE));
		res = res.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE);
		return new NumberValueImpl(res, MAX_PRECISION, DEFAULT_ROUNDING_MODE, OneUnit.ONE);
	}

	@Override
	public NumberValue multiply(NumberValue b) {
		BigDecimal res = value.multiply(b.getValue(), new MathContext(20, DEFAULT_ROUNDING_MODE));
		res = res.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE);
		return new NumberValueImpl(res, MAX_PRECISION, DEFAULT_ROUNDING_MODE, OneUnit.ONE);
	}

	@Override
	public NumberValue divide(NumberValue b) {
		try {
			// The MathContext keeps quotients such as 1/3 from throwing. A zero divisor still
			// raises ArithmeticException, which is wrapped.
			BigDecimal res = value.divide(b.getValue(), new MathContext(20, DEFAULT_ROUNDING_MODE));
			res = res.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE);
			return new NumberValueImpl(res, MAX_PRECISION, DEFAULT_ROUNDING_MODE, OneUnit.ONE);
		} catch (ArithmeticException e) {
			throw new AssessmentEngineException("Assessment aborted due to error in division: " + e.getMessage(), e);
		}
	}

	@Override
	public NumberValue negate() {
		BigDecimal res = value.negate(new MathContext(20, DEFAULT_ROUNDING_MODE));
		res = res.setScale(MAX_PRECISION, DEFAULT_ROUNDING_MODE);
		// Unlike the other operations, negation keeps this value's unit.
		return new NumberValueImpl(res, MAX_PRECISION, DEFAULT_ROUNDING_MODE, unit);
	}

	@Override
	public NumberValue round(int precision, RoundingMode roundingMode) {
		// Returns this only when both scale and mode match; otherwise the value is rescaled with
		// the requested mode and keeps its unit.
		if (this.precision == precision && this.roundingMode == roundingMode) {
			return this;
		}
		final BigDecimal res = value.setScale(precision, roundingMode);
		return new NumberValueImpl(res, precision, roundingMode, unit);
	}

	@Override
	public BigDecimal getValue() {
		return value;
	}

	@Override
	public int compareTo(NumberValue other) {
	    // With matching units, the finer value is rounded to the coarser one's precision and mode,
	    // and the comparison repeats. 1.2 at scale 1 against 1.24 at scale 2 rounds the latter to
	    // 1.2 and returns 0.
	    ensureDimensionCompatibility(other);

	    // If we have compatible units but we are not in the same units, we have to convert one values
		if(UnitConverters.isConversionNeeded(unit, other.getUnit())) {
			// Both sides are converted to a common target and compared directly, without the
			// precision alignment of the branch below.
			final UnitConverters.ConversionTarget conversionTarget = UnitConverters.determineConversionTarget(this, other);
			final BigDecimal convertedThis = UnitConverters.convert(this, conversionTarget);
			final BigDecimal convertedOther = UnitConverters.convert(other, conversionTarget);

			return convertedThis.compareTo(convertedOther);

		} else {
			// Here both have the same units, so now 'simply' check for precision:
			if (getPrecision() < other.getPrecision()) {
				// if this has lower precision, then we have to round the other and compare again
				NumberValue roundedOther = other.round(precision, roundingMode);
				return compareTo(roundedOther);
			} else if (getPrecision() > other.getPrecision()) {
				NumberValue roundedThis = round(other.getPrecision(), other.getRoundingMode());
				return roundedThis.compareTo(other);
			} else {
				final BigDecimal thisValue = getValue();
				final BigDecimal otherValue = other.getValue();
				return thisValue.compareTo(otherValue);
			}
		}
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	@Override
	public RoundingMode getRoundingMode() {
		return roundingMode;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

	public boolean hasLowerPrecisionThan(NumberValue other) {
		// True whenever getRelativePrecision returns zero or more, so equal relative precision
		// also counts as lower.
		return UnitConverters.getRelativePrecision(getUnit(), getPrecision(), other.getUnit(), other.getPrecision()) >= 0;
	}

	@Override
	public NumberValue convert(Unit targetUnit, int targetPrecision, RoundingMode targetRoundingMode) {
		final BigDecimal converted;
		// Without a needed conversion the value is only rescaled. Either way the result carries
		// targetUnit, targetPrecision and targetRoundingMode.
		if (UnitConverters.isConversionNeeded(getUnit(), targetUnit)) {
			converted = UnitConverters.convert(getUnit(), targetUnit, getValue(), targetPrecision, targetRoundingMode);
		} else {
			converted = getValue().setScale(targetPrecision, targetRoundingMode);
		}
		return new NumberValueImpl(converted, targetPrecision, targetRoundingMode, targetUnit);
	}
}
