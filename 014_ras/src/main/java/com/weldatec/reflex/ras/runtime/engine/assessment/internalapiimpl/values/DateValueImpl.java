/*
 * Represents a point in time with a locale, time zone, precision (year down to minute) and
 * rounding mode, and supports comparison, rounding, duration arithmetic, range tests and unit
 * differences. Every construction passes the date through internalRoundTo, which clears calendar
 * fields finer than the precision and, in UP mode, moves forward one unit when something was
 * cleared. Two-date operations first call alignPrecisionOfDateValues, which rounds the finer date
 * to the coarser precision. All field work uses one Calendar per instance, which each method
 * resets with setTime before reading.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.values.DateRangeValue;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.DurationValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DateValueImpl implements DateValue {

    /**
     * Already rounded to precision by the constructor, so the fields below precision are cleared
     * in timeZone.
     */
    private final Date value;
    private final Locale locale;
    private final TimeZone timeZone;
    /**
     * Scratch calendar in timeZone and locale. It holds whatever the last setTime left, so each
     * user sets the time first.
     */
    private final Calendar calendar;
    private final DatePrecision precision;
    private final DateRounding rounding;

    public static DateValueImpl from(DateValue other) {
        return new DateValueImpl(
                other.getValue(),
                other.getLocale(),
                other.getTimeZone(),
                other.getPrecision(),
                other.getRoundingMode());
    }

    public DateValueImpl(Date value, Locale locale, TimeZone timeZone, DatePrecision precision, DateRounding rounding) {
        this.locale = locale;
        this.timeZone = timeZone;
        this.precision = precision;
        this.rounding = rounding;

        // The calendar must exist before internalRoundTo runs, because rounding works on it.
        // Without forcing, an exact date is kept: DAY with UP turns 2020-03-05 10:30 into
        // 2020-03-06 00:00, but leaves 2020-03-05 00:00 as is.
        calendar = Calendar.getInstance(timeZone, locale);
        this.value = internalRoundTo(value, precision, rounding, false);
    }

    /**
     * Aligns the precision of the two provided dateValues (without comparing them) by rounding the value with the
     * higher precision:
     * <ul>
     * <li>The values will only be rounded, if their precision is not the same</li>
     * <li>If the rounding mode of one value is UNKNOWN, the mode of the other value is used for rounding</li>
     * <li>If the rounding mode of one value is UNKNOWN, and the other is DOWN, DOWN is used for rounding</li>
     * <li>If both rounding modes are UNKNOWN, DOWN is used for rounding</li>
     * <li>Otherwise the rounding mode of the value with the lower precision is used</li>
     * <li>Values with UNKNOWN rounding mode are not rounded, if both values have the same precision</li>
     * </ul>
     *
     * @return Pair of rounded DateValues
     */
    private static Pair<DateValue, DateValue> alignPrecisionOfDateValues(DateValue left, DateValue right) {
        if (left.getPrecision().isSamePrecisionAs(right.getPrecision())) {
            return new Pair<>(left, right);
        } else if (left.getPrecision().isHigherPrecisionThan(right.getPrecision())) {
            DateRounding roundingMode;
            // Left is finer and is rounded to right's precision. Right's mode wins unless it is
            // UNKNOWN, in which case left's mode is used, and two UNKNOWN modes fall back to DOWN.
            // Example: left MINUTE/DOWN against right DAY/UP rounds left to the start of the next
            // day.
            if (left.getRoundingMode() == DateRounding.UNKNOWN && right.getRoundingMode() == DateRounding.UNKNOWN) {
                roundingMode = DateRounding.DOWN;
            } else if (right.getRoundingMode() == DateRounding.UNKNOWN) {
                roundingMode = left.getRoundingMode();
            } else {
                roundingMode = right.getRoundingMode();
            }

            return new Pair<>(left.roundTo(right.getPrecision(), roundingMode), right);
        } else {
            DateRounding roundingMode;
            // Mirror case: right is finer and is rounded to left's precision, with left's mode
            // preferred unless it is UNKNOWN.
            if (left.getRoundingMode() == DateRounding.UNKNOWN && right.getRoundingMode() == DateRounding.UNKNOWN) {
                roundingMode = DateRounding.DOWN;
            } else if (left.getRoundingMode() == DateRounding.UNKNOWN) {
                roundingMode = right.getRoundingMode();
            } else {
                roundingMode = left.getRoundingMode();
            }

            return new Pair<>(left, right.roundTo(left.getPrecision(), roundingMode));
        }
    }

    @Override
    public int compareTo(DateValue other) {
        // Only the finer date is rounded. A DAY/DOWN value 2020-03-05 compared with a MINUTE/DOWN
        // value 2020-03-05 14:00 gives 0, because the latter rounds down to midnight.
        Pair<DateValue, DateValue> roundedDates = alignPrecisionOfDateValues(this, other);
        final DateValue roundedA = roundedDates.getFirst();
        final DateValue roundedB = roundedDates.getSecond();

        return roundedA.getValue().compareTo(roundedB.getValue());
    }

    @Override
    public DateValue roundTo(DatePrecision targetPrecision, DateRounding roundingMode) {
        // Same precision returns this unchanged, even when roundingMode differs from the stored
        // mode.
        if (precision.isSamePrecisionAs(targetPrecision)) {
            return this;
        } else if (precision.isHigherPrecisionThan(targetPrecision)) {
            // Coarser target: forceRounding makes UP add one unit even when nothing was cleared.
            // 2020-03-05 00:00 at MINUTE, rounded to DAY with UP, becomes 2020-03-06 00:00. The
            // constructor then finds nothing to clear and keeps it.
            final Date roundedValue = internalRoundTo(value, targetPrecision, roundingMode, true);
            return new DateValueImpl(roundedValue, locale, timeZone, targetPrecision, roundingMode);
        } else {
            // Finer target: the stored value is already cleared below the current precision, so
            // this pass changes nothing. The result only carries the finer precision and the new
            // mode.
            final Date roundedValue = internalRoundTo(value, precision, roundingMode, false);
            return new DateValueImpl(roundedValue, locale, timeZone, targetPrecision, roundingMode);
        }
    }

    private Date internalRoundTo(Date value, DatePrecision precision, DateRounding roundingMode, boolean forceRounding) {
        // The calendar's zone decides which fields count as midnight or as the first of the month.
        calendar.setTime(value);
        boolean truncated = truncateFieldsWithHigherPrecision(calendar, precision);
        // The date moves only if a field was actually cleared or rounding is forced. DOWN and
        // UNKNOWN never move it, because performRounding acts only on UP.
        if (truncated || forceRounding) {
            performRounding(precision, roundingMode, calendar);
        }
        return calendar.getTime();
    }

    private boolean truncateFieldsWithHigherPrecision(Calendar calendar, DatePrecision precision) {
        // Uses |= rather than || so that every finer field is cleared even after an earlier one
        // already reported truncation. A precision not listed in the switch leaves the calendar
        // untouched and returns false.
        boolean truncated = false;
        switch (precision) {
            case YEAR:
                truncated |= truncateMonthField(calendar);
                truncated |= truncateDayField(calendar);
                truncated |= truncateHourField(calendar);
                truncated |= truncateMinuteField(calendar);
                truncated |= truncateFieldsBelowMinute(calendar);
                break;
            case MONTH:
                truncated |= truncateDayField(calendar);
                truncated |= truncateHourField(calendar);
                truncated |= truncateMinuteField(calendar);
                truncated |= truncateFieldsBelowMinute(calendar);
                break;
            case DAY:
                truncated |= truncateHourField(calendar);
                truncated |= truncateMinuteField(calendar);
                truncated |= truncateFieldsBelowMinute(calendar);
                break;
            case HOUR:
                truncated |= truncateMinuteField(calendar);
                truncated |= truncateFieldsBelowMinute(calendar);
                break;
            case MINUTE:
                truncated |= truncateFieldsBelowMinute(calendar);
                break;
        }
        return truncated;
    }

    /**
     * Each truncate helper changes its field only when the field differs from its start value, and
     * reports whether it did. internalRoundTo uses that report to tell exact dates from ones that
     * need rounding up.
     */
    private boolean truncateMonthField(Calendar calendar) {
        boolean truncated = false;
        if (calendar.get(Calendar.MONTH) != Calendar.JANUARY) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            truncated = true;
        }
        return truncated;
    }

    private boolean truncateDayField(Calendar calendar) {
        boolean truncated = false;
        if (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            truncated = true;
        }
        return truncated;
    }

    private boolean truncateHourField(Calendar calendar) {
        boolean truncated = false;
        if (calendar.get(Calendar.HOUR_OF_DAY) != 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            truncated = true;
        }
        return truncated;
    }

    private boolean truncateMinuteField(Calendar calendar) {
        boolean truncated = false;
        if (calendar.get(Calendar.MINUTE) != 0) {
            calendar.set(Calendar.MINUTE, 0);
            truncated = true;
        }
        return truncated;
    }

    /**
     * Seconds and milliseconds are cleared together because MINUTE is the finest precision these
     * switches handle.
     */
    private boolean truncateFieldsBelowMinute(Calendar calendar) {
        boolean truncated = false;
        if (calendar.get(Calendar.SECOND) != 0) {
            calendar.set(Calendar.SECOND, 0);
            truncated = true;
        }

        if (calendar.get(Calendar.MILLISECOND) != 0) {
            calendar.set(Calendar.MILLISECOND, 0);
            truncated = true;
        }
        return truncated;
    }

    private void performRounding(DatePrecision precision, DateRounding roundingMode, Calendar calendar) {
        // We can ignore the case where roundingMode == DateRounding.DOWN,
        // since the provided value is already rounded down
        if (roundingMode == DateRounding.UP) {

            // Adds one unit of the precision to the truncated calendar, so 2020-11-17 at MONTH
            // with UP ends at 2020-12-01. Calendar.add carries into larger fields, so a December
            // date moves to January of the next year.
            switch (precision) {
                case YEAR:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case MONTH:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case DAY:
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    break;
                case HOUR:
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    break;
                case MINUTE:
                    calendar.add(Calendar.MINUTE, 1);
                    break;
            }
        }
    }

    @Override
    public DateValue add(DurationValue duration) {
        return internalAdd(duration.getAmount(), duration.getUnit());
    }

    @Override
    public DateValue subtract(DurationValue duration) {
        // Subtraction adds the negated amount, so both operations share the unit check and the
        // calendar add.
        return internalAdd(-duration.getAmount(), duration.getUnit());
    }

    private DateValue internalAdd(int addAmount, DurationValue.Unit addUnit) {
        // The unit is checked before the calendar is touched; adding hours to a DAY-precision date
        // throws IllegalArgumentException.
        checkAddUnit(addUnit);

        calendar.setTime(value);
        // The add runs in this value's zone and rolls into larger fields. The new instance keeps
        // precision and rounding and is rounded again by its constructor.
        calendar.add(addUnit.getCalendarField(), addAmount);
        final Date newDate = calendar.getTime();

        return new DateValueImpl(newDate, locale, timeZone, precision, rounding);
    }

    private void checkAddUnit(DurationValue.Unit addUnit) {
        if (addUnit.isHigherPrecisionThan(precision)) {
            throw new IllegalArgumentException(String.format(
                    "You cannot add or subtract a duration with higher precision. Current precision: %s. Duration precision: %s",
                    precision, addUnit));
        }
    }

    @Override
    public boolean within(DateRangeValue range) {
        // Each boundary type picks a strict or an inclusive comparison, and compareTo aligns
        // precision first. A DAY date 2020-03-05 lies within a closed range starting at MINUTE
        // 2020-03-05 14:00 when the modes round that bound down to midnight.
        if (range.getLowerBoundType() == DateRangeValue.BoundaryType.OPEN && range.getUpperBoundType() == DateRangeValue.BoundaryType.OPEN) {
            return compareTo(range.getLowerBound()) > 0 && compareTo(range.getUpperBound()) < 0;
        } else if (range.getLowerBoundType() == DateRangeValue.BoundaryType.OPEN && range.getUpperBoundType() == DateRangeValue.BoundaryType.CLOSE) {
            return compareTo(range.getLowerBound()) > 0 && compareTo(range.getUpperBound()) <= 0;
        } else if (range.getLowerBoundType() == DateRangeValue.BoundaryType.CLOSE && range.getUpperBoundType() == DateRangeValue.BoundaryType.OPEN) {
            return compareTo(range.getLowerBound()) >= 0 && compareTo(range.getUpperBound()) < 0;
        } else {
            // Any combination not matched above, including CLOSE on both sides, is treated as
            // closed at both ends.
            return compareTo(range.getLowerBound()) >= 0 && compareTo(range.getUpperBound()) <= 0;
        }
    }

    @Override
    public Date getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Hash and equality cover date, locale and time zone but not precision or rounding mode,
        // so DAY and MINUTE values at the same instant are equal. equals accepts any DateValue
        // implementation.
        return Objects.hash(value, locale, timeZone);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateValue)) {
            return false;
        }
        DateValue other = (DateValue) obj;
        return Objects.equals(value, other.getValue())
                && Objects.equals(locale, other.getLocale())
                && Objects.equals(timeZone, other.getTimeZone());
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public NumberValue getYear() {
        // The year is read in this value's time zone, so an instant near New Year can report
        // different years in different zones.
        calendar.setTime(getValue());
        return new NumberValueImpl(new BigDecimal(calendar.get(Calendar.YEAR)));
    }

    public ZoneId getZoneId() {
        return timeZone.toZoneId();
    }

    @Override
    public NumberValue yearsBetween(DateValue other) {
        return between(other, ChronoUnit.YEARS);
    }

    @Override
    public NumberValue monthsBetween(DateValue value) {
        return between(value, ChronoUnit.MONTHS);
    }

    @Override
    public NumberValue weeksBetween(DateValue value) {
        return between(value, ChronoUnit.WEEKS);
    }

    @Override
    public NumberValue daysBetween(DateValue value) {
        return between(value, ChronoUnit.DAYS);
    }

    @Override
    public NumberValue hoursBetween(DateValue value) {
        return between(value, ChronoUnit.HOURS);
    }

    @Override
    public NumberValue minutesBetween(DateValue value) {
        return between(value, ChronoUnit.MINUTES);
    }

    public NumberValueImpl between(DateValue value, ChronoUnit unit) {
        // Precision is aligned first, then both instants are placed in this value's zone, so the
        // other value's time zone plays no part. ChronoUnit.between counts whole units and
        // truncates: 2020-01-15 to 2021-01-14 gives 0 years, and the result is negative when the
        // other date is earlier.
        final Pair<DateValue, DateValue> pair = alignPrecisionOfDateValues(this, value);

        final ZonedDateTime a = pair.getFirst().getValue().toInstant().atZone(getZoneId());
        final ZonedDateTime b = pair.getSecond().getValue().toInstant().atZone(getZoneId());

        final long unitsBetween = unit.between(a, b);
        return new NumberValueImpl(new BigDecimal(unitsBetween));
    }

    @Override
    public DatePrecision getPrecision() {
        return precision;
    }

    @Override
    public DateRounding getRoundingMode() {
        return rounding;
    }

    @Override
    public String toString() {
        // Appends precision and mode to the Date's default text, ending for example in [DAY/UP].
        return value.toString() + " [" + precision + "/" + rounding + "]";
    }
}
