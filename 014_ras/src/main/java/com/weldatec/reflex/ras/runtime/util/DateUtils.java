package com.weldatec.reflex.ras.runtime.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * This class provides date manipulation and conversion support methods.
 * It follows the principle of Effective Java Item 4, Enforce noninstantiability
 * with a private constructor.
 *
 */
public final class DateUtils {

    //CS:OFF VisibilityModifier
    /**
     * The locale used for the formatter that is internally used for parsing / formatting date / time values.
     */
    public static final Locale INTERNAL_DATE_FORMATTER_LOCALE = Locale.UK;
    //CS:ON

    private static final DateTimeFormatter DATE_TIME_FORMATTER = new DateTimeFormatterBuilder()
            .appendPattern("uuuu[-MM[-dd['T'HH[:mm][XXX]]]]")
            .parseDefaulting(ChronoField.MONTH_OF_YEAR, 1)
            .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .toFormatter(INTERNAL_DATE_FORMATTER_LOCALE);

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private DateUtils() {
    }

    /**
     * Returns a ZonedDateTime instance for a date valued String.
     * !!! ATTENTION !!!
     * This method fills missing values with default entries (first month, first day, midnight).
     * If the string contains no offset, fallbackTimeZone is used.
     *
     * @param dateString valid values: uuuu[-MM[-dd['T'HH[:mm][XXX]]]]
     * @param fallbackTimeZone the fallback timezone, used if the string doesn't contain a timezone.
     * @return the ZonedDateTime instance
     */
    public static ZonedDateTime date(String dateString, ZoneId fallbackTimeZone) {
        // Tries ZonedDateTime first so an explicit offset wins; without XXX only LocalDateTime can
        // be built. E.g. "2020" parses to 2020-01-01T00:00 through the parseDefaulting values.
        TemporalAccessor parsed = DATE_TIME_FORMATTER.parseBest(dateString, ZonedDateTime::from, LocalDateTime::from);
        if (parsed instanceof ZonedDateTime) {
            return (ZonedDateTime) parsed;
        }
        // No offset in the input, so the caller's zone is applied, e.g. "2020-03-05T10" with
        // Europe/Berlin gives 10:00 in that zone.
        return ((LocalDateTime) parsed).atZone(fallbackTimeZone);
    }

    /**
     * Creates a formatter for the given pattern using the internal locale.
     *
     * @see #formatter(String, Locale)
     */
    public static DateTimeFormatter formatter(String pattern) {
        // Uses Locale.UK so text fields such as month names do not depend on the JVM default
        // locale.
        return formatter(pattern, INTERNAL_DATE_FORMATTER_LOCALE);
    }

    /**
     * Creates a formatter for the given pattern using the given locale.
     */
    public static DateTimeFormatter formatter(String pattern, Locale locale) {
        return DateTimeFormatter.ofPattern(pattern)
                .withLocale(locale);
    }
}
