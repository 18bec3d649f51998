/*
 * Converts NumberValue amounts between units of compatible dimensions. determineConversionTarget
 * chooses one operand as the target, and convert rescales a value to that operand's unit,
 * precision and rounding mode. getRelativePrecision compares how fine two unit and precision pairs
 * are, and isEqualPrecision builds on it. The nested ConversionTarget supplies the target settings
 * read from the chosen operand.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class UnitConverters {

    public static boolean isConversionNeeded(Unit unit1, Unit unit2) {
        // Nothing is converted when the units are equal or either side is the dimensionless ONE,
        // because a plain number has no scale to adjust.
        return !unit1.equals(unit2) && !unit1.equals(OneUnit.ONE) && !unit2.equals(OneUnit.ONE);
    }

    public static ConversionTarget determineConversionTarget(NumberValue first, NumberValue second) {
        // The operand with lower precision becomes the target, so the result is never given more
        // digits than the coarser input; whenever hasLowerPrecisionThan returns false, the second
        // operand is used.
        if (first.hasLowerPrecisionThan(second)) {
            return new ConversionTarget(first);
        } else {
            return new ConversionTarget(second);
        }
    }

    public static BigDecimal convert(NumberValue numberValue, ConversionTarget conversionTarget) {
        Unit targetUnit = conversionTarget.getTargetUnit();
        BigDecimal value = numberValue.getValue();
        int targetPrecision = conversionTarget.getTargetPrecision();
        RoundingMode targetRoundingMode = conversionTarget.getTargetRoundingMode();
        Unit currentUnit = numberValue.getUnit();
        return convert(currentUnit, targetUnit, value, targetPrecision, targetRoundingMode);

    }

    public static BigDecimal convert(Unit currentUnit, Unit targetUnit, BigDecimal currentValue, int targetPrecision, RoundingMode targetRoundingMode) {
        // With the same unit only the scale changes, e.g. 1.005 at precision 2 with HALF_UP
        // becomes 1.01.
        if (currentUnit.equals(targetUnit)) {
            return currentValue.setScale(targetPrecision, targetRoundingMode);
        } else {
            BigDecimal value = currentValue;
            // The value is taken to the base unit and then divided by the target factor, rounding
            // to targetPrecision decimal places; e.g. 2 ft to in at precision 2 gives 2 × 0.3048 =
            // 0.6096, then 0.6096 / 0.0254 = 24.00.
            value = value.multiply(currentUnit.getFactor());
            value = value.divide(targetUnit.getFactor(), targetPrecision, targetRoundingMode);
            return value;
        }
    }

    public static boolean isEqualPrecision(Unit unitA, int precisionA, Unit unitB, int precisionB) {
        return getRelativePrecision(unitA, precisionA, unitB, precisionB) == 0;
    }

    public static int getRelativePrecision(Unit unitA, int precisionA, Unit unitB, int precisionB) {
        BigDecimal factorA = unitA.getFactor();
        BigDecimal factorB = unitB.getFactor();
        // This is the step of A (factorA × 10^-precisionA) divided by the step of B (factorB ×
        // 10^-precisionB); e.g. m at 2 against cm at 0 gives 1 / 0.01 × 10^-2 = 1, so 0 is
        // returned and a positive result means A is coarser. The 100-digit context keeps divisions
        // that never terminate from throwing.
        BigDecimal precision = factorA.divide(factorB, new MathContext(100)).scaleByPowerOfTen(precisionB - precisionA);
        return precision.compareTo(BigDecimal.ONE);
    }

    public static class ConversionTarget {

        /**
         * The getters read unit, precision and rounding mode from this value on every call rather
         * than copying them.
         */
        private final NumberValue value;

        public ConversionTarget(NumberValue value) {
            this.value = value;
        }

        public Unit getTargetUnit() {
            return value.getUnit();
        }

        public int getTargetPrecision() {
            return value.getPrecision();
        }

        public RoundingMode getTargetRoundingMode() {
            return value.getRoundingMode();
        }

    }
}
