/*
 * Creates this package's value types: dates from a string, a DateVariable, or a java.util.Date
 * with zone, precision and rounding. It also creates durations, date ranges, and numbers whose
 * unit is given by its symbol.
 */
package com.weldatec.reflex.ras.internalapi.values;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

public interface ValueFactory {
    DateValue createDateValue(String dateString);

    DurationValue createDurationValue(int amount, DurationValue.Unit unit);

    /**
     * Arguments run lower type, lower bound, upper bound, upper type, following the left-to-right
     * order of interval notation.
     */
    DateRangeValue createDateRangeValue(DateRangeValue.BoundaryType lowerBoundType, DateValue lowerBound, DateValue upperBound, DateRangeValue.BoundaryType upperBoundType);

    NumberValue createNumberValue(BigDecimal value, String unitSymbol);

    DateValue createDateValue(DateVariable variable);

    DateValue createDateValue(Date date, TimeZone timeZone, DatePrecision precision, DateRounding roundingMode);
}
