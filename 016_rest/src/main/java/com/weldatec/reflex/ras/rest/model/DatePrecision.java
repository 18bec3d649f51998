package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.runtime.util.DateUtils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DatePrecision {

    /**
     * Precision level Year (yyyy).
     */
    @JsonProperty("year")
    YEAR(DateVariable.Precision.YEAR) {
        @Override
        protected String reduceDate(String date) {
            // PARSE_PATTERN makes everything after the year optional, so find() always succeeds on
            // any input that starts with four digits, and group(1) is the year.
            Matcher matcher = DatePrecision.PARSE_PATTERN.matcher(date);
            matcher.find();
            StringBuilder builder = new StringBuilder();
            builder.append(matcher.group(1));
            return builder.toString();
        }
    },

    /**
     * Precision level Month (yyyy-MM).
     */
    @JsonProperty("month")
    MONTH(DateVariable.Precision.MONTH, Collections.singletonList(YEAR)) {
        @Override
        protected String reduceDate(String date) {
            Matcher matcher = DatePrecision.PARSE_PATTERN.matcher(date);
            matcher.find();
            StringBuilder builder = new StringBuilder();
            builder.append(matcher.group(1));
            builder.append(matcher.group(2));
            return builder.toString();
        }
    },

    /**
     * Precision level Day (yyyy-MM-dd).
     */
    @JsonProperty("day")
    DAY(DateVariable.Precision.DAY, Arrays.asList(DatePrecision.MONTH, DatePrecision.YEAR)) {
        @Override
        protected String reduceDate(String date) {
            Matcher matcher = DatePrecision.PARSE_PATTERN.matcher(date);
            matcher.find();
            StringBuilder builder = new StringBuilder();
            builder.append(matcher.group(1));
            builder.append(matcher.group(2));
            builder.append(matcher.group(3));
            return builder.toString();
        }
    },

    /**
     * Precision level Hour (yyyy-MM-ddTHH).
     */
    @JsonProperty("hour")
    HOUR(DateVariable.Precision.HOUR, Arrays.asList(DatePrecision.DAY, DatePrecision.MONTH, DatePrecision.YEAR)) {
        @Override
        protected String reduceDate(String date) {
            Matcher matcher = DatePrecision.PARSE_PATTERN.matcher(date);
            matcher.find();
            StringBuilder builder = new StringBuilder();
            builder.append(matcher.group(1)); //year
            builder.append(matcher.group(2)); //month
            builder.append(matcher.group(3)); //day
            builder.append(matcher.group(4)); //hour
            // Minutes (group 5) are skipped but the time zone is kept, e.g. "2020-01-02T03:04Z"
            // reduces to "2020-01-02T03Z".
            builder.append(matcher.group(6) == null ? "" : matcher.group(6)); //optional zone
            return builder.toString();
        }
    },

    /**
     * Precision level Minute (yyyy-MM-ddTHH:mm).
     */
    @JsonProperty("minute")
    MINUTE(DateVariable.Precision.MINUTE, Arrays.asList(DatePrecision.HOUR, DatePrecision.DAY, DatePrecision.MONTH, DatePrecision.YEAR)) {
        @Override
        protected String reduceDate(String date) {
            // Nothing is more precise than minute, so reduction to it only happens through the
            // this == answerPrecision shortcut.
            throw new UnsupportedOperationException(date + " cannot be reduced to minute precision");
        }
    };

    private static final String YEAR_PATTERN = "([0-9][0-9][0-9][0-9])";
    private static final String MONTH_PATTERN = "([-][0-1][0-9])?";
    private static final String DAY_PATTERN = "([-][0-3][0-9])?";
    private static final String HOUR_PATTERN = "([T][0-2][0-9])?";
    private static final String MINUTE_PATTERN = "(:[0-5][0-9])?";
    private static final String TIME_ZONE_PATTERN = "([+-][0-2][0-9]:[0-5][0-9]|Z)?";
    /**
     * Groups: 1 year, 2 "-MM", 3 "-dd", 4 "THH", 5 ":mm", 6 zone. Groups 2 to 4 keep their
     * separators, so appending them rebuilds a valid shorter date.
     */
    private static final Pattern PARSE_PATTERN = Pattern.compile(YEAR_PATTERN + MONTH_PATTERN + DAY_PATTERN + HOUR_PATTERN + MINUTE_PATTERN + TIME_ZONE_PATTERN);

    public static DatePrecision from(DateVariable.Precision precision) {
        for (final DatePrecision datePrecision : values()) {
            // The match is by identity on the API enum; a null precision throws a
            // NullPointerException when the message is built.
            if (datePrecision.apiDatePrecision == precision) {
                return datePrecision;
            }
        }

        throw new IllegalArgumentException(
            String.format("Can't convert DateVariable.Precision '%s' to a DatePrecision.", precision.name()));
    }

    private final List<DatePrecision> compatiblePrecisions;
    private final DateVariable.Precision apiDatePrecision;

    private DatePrecision(DateVariable.Precision apiDatePrecision) {
        this(apiDatePrecision, Collections.emptyList());
    }

    private DatePrecision(DateVariable.Precision apiDatePrecision, List<DatePrecision> compatiblePrecisions) {
        this.apiDatePrecision = apiDatePrecision;
        this.compatiblePrecisions = compatiblePrecisions;
    }

    /**
     * Check if date is compatible with a given precision. (by comparing both precision levels)
     *
     * @param target precision
     * @return true if date can be {@link #reducePrecision(String, DatePrecision) reduced} to the given precision
     */
    public boolean canBeReducedTo(DatePrecision target) {
        if (this == target) {
            return true;
        }
        // Each constant lists every coarser precision it may be reduced to, so it never moves to a
        // finer one.
        return compatiblePrecisions.contains(target);
    }

    /**
     * Reduces date precision.
     * <p>
     * <em>Note: can only be used to reduce a more precise date to a less precise one.<br/>
     * Please use {@link #canBeReducedTo(DatePrecision)} to check.</em>
     *
     * @param answerDate        to reduce
     * @param answerPrecision current date's precision
     * @return date and time string reduced to current precision level
     */
    public String reducePrecision(String answerDate, DatePrecision answerPrecision) {
        if (this == answerPrecision) {
            return answerDate;
        }

        // Here the receiver is the target precision, so a coarser answer date, such as a year for
        // a day target, is rejected.
        if (!answerPrecision.canBeReducedTo(this)) {
            throw new IncompatibleDatePrecisionException(String.format("Cannot reduce '%s' to '%s'", answerPrecision.name(), this.name()));
        }

        return reduceDate(answerDate);
    }

    protected abstract String reduceDate(String date);

    public String formatISO8601Date(ZonedDateTime date) {
        // Converted to UTC first, so the formatted value does not depend on the input's zone.
        return DateUtils.formatter(apiDatePrecision.getFormatPattern()).format(date.withZoneSameInstant(ZoneOffset.UTC));
    }

    /**
     * Parses the date.
     * <p>
     * If a date does satisfies a more precise {@link DatePrecision}, the date will be reduced to this {@link DatePrecision}.
     *
     * @param date ISO 8601 date string
     * @return the parsed and reduced date
     * @throws IllegalArgumentException      if the date precision cannot be inferred
     * @throws IncompatibleDatePrecisionException if the date is less precise than this {@link DatePrecision}.
     */
    public ZonedDateTime parseISO8601Date(String date) {
        DatePrecision answerPrecision = inferFromISO8601(date);
        String reducedDate = reducePrecision(date, answerPrecision);
        // The reduced string is parsed as UTC; for HOUR, an offset that is still present in the
        // string is left for DateUtils to handle.
        return DateUtils.date(reducedDate, ZoneOffset.UTC);
    }

    /**
     * Infers the {@link DatePrecision} from the given string.
     *
     * @param iso8601DateString String of the ISO8601 date
     * @return the {@link DatePrecision} matching the date
     */
    public static DatePrecision inferFromISO8601(String iso8601DateString) {

        final String year = "[0-9][0-9][0-9][0-9]";
        final String month = "[0-1][0-9]";
        final String day = "[0-3][0-9]";
        final String hour = "[0-2][0-9]";
        final String minute = "[0-5][0-9]";
        final String timeZone = "([+-][0-2][0-9]:[0-5][0-9]|Z)";

        // Checked from most to least precise; each pattern is anchored by matches(), so only exact
        // formats are accepted. Time zones are only allowed on HOUR and MINUTE.
        if (iso8601DateString.matches(year + "-" + month + "-" + day + "T" + hour + ":" + minute + timeZone + "?")) {
            return DatePrecision.MINUTE;
        }
        else if (iso8601DateString.matches(year + "-" + month + "-" + day + "T" + hour + timeZone + "?")) {
            return DatePrecision.HOUR;
        }
        else if (iso8601DateString.matches(year + "-" + month + "-" + day)) {
            return DatePrecision.DAY;
        }
        else if (iso8601DateString.matches(year + "-" + month)) {
            return DatePrecision.MONTH;
        }
        else if (iso8601DateString.matches(year)) {
            return DatePrecision.YEAR;
        }
        else {
            throw new IllegalArgumentException(
                String.format("Date precision could not be inferred: Illegal or unsupported ISO 8601 date string. [iso8601DateString:%s]", iso8601DateString));
        }
    }
}
