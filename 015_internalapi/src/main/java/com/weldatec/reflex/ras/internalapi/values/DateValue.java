/*
 * Contract for a date that carries its locale, time zone, precision and rounding mode alongside
 * the instant. It supports shifting by durations, testing membership in a range, rounding to a
 * given precision, and differences measured in several units.
 */
package com.weldatec.reflex.ras.internalapi.values;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DateValue extends Comparable<DateValue> {

    DateValue add(DurationValue duration);

    DateValue subtract(DurationValue duration);

    boolean within(DateRangeValue range);

    Date getValue();

    Locale getLocale();

    TimeZone getTimeZone();

    NumberValue getYear();

    DatePrecision getPrecision();

    DateRounding getRoundingMode();

    DateValue roundTo(DatePrecision precision, DateRounding roundingMode);

    /**
     * Each difference is returned as a NumberValue, so it can feed straight into the numeric
     * operations of that interface.
     */
    NumberValue yearsBetween(DateValue value);
    NumberValue monthsBetween(DateValue value);
    NumberValue weeksBetween(DateValue value);
    NumberValue daysBetween(DateValue value);
    NumberValue hoursBetween(DateValue value);
    NumberValue minutesBetween(DateValue value);
}
