/*
 * Rounds the bounds of a number constraint to a display precision so that the stored range never
 * grows: minimums round with CEILING and maximums round with FLOOR. The public overloads take the
 * precision from either a NumberVariable or a NumberDataTypeDescriptor. They pass it to private
 * helpers that call NumberValue.round.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.RoundingMode;

public final class NumberVariableConstraintsHelper {

    private NumberVariableConstraintsHelper() {}

    public static NumberValue roundMinValue(NumberValue numberValue, NumberVariable variable) {
        return roundMinValue(numberValue, variable.getDisplayPrecision());
    }

    public static NumberValue roundMinValue(NumberValue numberValue, NumberDataTypeDescriptor dataType) {
        return roundMinValue(numberValue, dataType.getDisplayPrecision());
    }

    /**
     * CEILING rounds toward positive infinity, so the result is never below the input. At two
     * decimals, -1.234 becomes -1.23, not -1.24.
     */
    private static NumberValue roundMinValue(NumberValue numberValue, int precision) {
        return numberValue.round(precision, RoundingMode.CEILING);
    }

    public static NumberValue roundMaxValue(NumberValue numberValue, NumberVariable variable) {
        return roundMaxValue(numberValue, variable.getDisplayPrecision());
    }

    public static NumberValue roundMaxValue(NumberValue numberValue, NumberDataTypeDescriptor dataType) {
        return roundMaxValue(numberValue, dataType.getDisplayPrecision());
    }

    /**
     * FLOOR rounds toward negative infinity, so the result is never above the input. At two
     * decimals, 1.239 becomes 1.23.
     */
    private static NumberValue roundMaxValue(NumberValue numberValue, int precision) {
        return numberValue.round(precision, RoundingMode.FLOOR);
    }
}
