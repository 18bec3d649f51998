/*
 * Builds the runtime value objects (dates, durations, date ranges and numbers), each method
 * wrapping its arguments in the matching implementation class. All date values share the locale
 * DateUtils.INTERNAL_DATE_FORMATTER_LOCALE. The literal overload of createDateValue parses first
 * and then hands off to the four-argument overload, so that overload is where date values from
 * literals are built.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.date.StringToDateParser;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.values.DateRangeValue;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.DurationValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.ValueFactory;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.date.StringToDateParserImpl;
import com.weldatec.reflex.ras.runtime.util.DateUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public class ValueFactoryImpl implements ValueFactory {
    /**
     * One parser per factory instance, created with the factory and used only by the literal
     * overload of createDateValue.
     */
    private final StringToDateParser dateParser = new StringToDateParserImpl();

    public DateValue createDateValue(String literal) {
        Pair<Date, DatePrecision> val;
        try {
            // The parser returns both the instant and the precision the literal was written in, so
            // that precision carries into the value.
            val = dateParser.parse(literal, DateUtils.INTERNAL_DATE_FORMATTER_LOCALE);
        } catch (ParseException e) {
            // The checked ParseException becomes an unchecked IllegalArgumentException that names
            // the literal and keeps the cause.
            throw new IllegalArgumentException(String.format("Cannot parse date literal '%s'", literal), e);
        }

        // Literal dates are always placed in UTC with rounding UNKNOWN, whatever the time zone of
        // the running machine.
        return createDateValue(val.getFirst(), TimeZone.getTimeZone(ZoneOffset.UTC), val.getSecond(), DateRounding.UNKNOWN);
    }

    @Override
    public DateValue createDateValue(DateVariable dateVariable) {
        return DateValueImpl.from(dateVariable.getDateValue(DateUtils.INTERNAL_DATE_FORMATTER_LOCALE));
    }

    @Override
    public DateValue createDateValue(Date value, TimeZone timeZone, DatePrecision precision, DateRounding rounding) {
        return new DateValueImpl(value, DateUtils.INTERNAL_DATE_FORMATTER_LOCALE, timeZone, precision, rounding);
    }

    public DurationValue createDurationValue(int amount, DurationValue.Unit unit) {
        return new DurationValueImpl(amount, unit);
    }

    public DateRangeValue createDateRangeValue(DateRangeValue.BoundaryType lowerBoundType, DateValue lowerBound, DateValue upperBound, DateRangeValue.BoundaryType upperBoundType) {
        return new DateRangeValueImpl(lowerBoundType, lowerBound, upperBound, upperBoundType);
    }

    public NumberValue createNumberValue(BigDecimal literal, String unit) {
        // An empty unit string maps to OneUnit.ONE; any other string, null included, is passed to
        // Unit.getUnit.
        if ("".equals(unit)) {
            return new NumberValueImpl(literal, OneUnit.ONE);
        }
        return new NumberValueImpl(literal, Unit.getUnit(unit));
    }
}
