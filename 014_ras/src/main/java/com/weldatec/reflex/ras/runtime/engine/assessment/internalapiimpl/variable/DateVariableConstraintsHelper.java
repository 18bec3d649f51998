/*
 * Rounds the bounds of a date constraint to a target precision through DateValue.roundTo: a
 * minimum is rounded UP and a maximum DOWN.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

public final class DateVariableConstraintsHelper {

    /**
     * Holds static helpers only; the private constructor prevents instances.
     */
    private DateVariableConstraintsHelper() {}

    public static DateValue roundMinValue(final DateValue dateValue, final DatePrecision targetPrecision) {
        return dateValue.roundTo(targetPrecision, DateRounding.UP);
    }

    public static DateValue roundMaxValue(final DateValue dateValue, final DatePrecision targetPrecision) {
        return dateValue.roundTo(targetPrecision, DateRounding.DOWN);
    }
}
