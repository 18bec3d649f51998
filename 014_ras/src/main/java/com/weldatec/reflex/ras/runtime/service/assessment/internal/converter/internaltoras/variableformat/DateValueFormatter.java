package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;

import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>Formats {@link Date} values.</p>
 */
public interface DateValueFormatter {

    /**
     * Holds the rounding, precision and time zone used to format a date. It is immutable after
     * construction.
     */
    class FormatConfiguration {

        private final DateRounding roundingMode;
        private final DatePrecision precision;
        private final TimeZone timeZone;

        /**
         * Builds an instance of {@link FormatConfiguration} options required for formatting which is taken from values
         * of the {@link DateVariable}.
         *
         * @param variable content of this variable is used to configure formatting
         */
        public FormatConfiguration(DateVariable variable) {
            // Takes all three settings from the variable, including its time zone, which may be
            // null.
            this(variable.getRoundingMode(), variable.getPrecision(), variable.getTimeZone());
        }

        /**
         * Builds an instance of {@link FormatConfiguration} using provided configuration values.
         *
         * @param roundingMode information used for rounding
         * @param precision precision for formatting
         * @param timeZone time zone used for formatting
         */
        public FormatConfiguration(DateRounding roundingMode, DatePrecision precision, TimeZone timeZone) {
            this.roundingMode = roundingMode;
            this.precision = precision;
            this.timeZone = timeZone;
        }

        /**
         * Builds an instance of {@link FormatConfiguration} using provided configuration values.
         * With this configuration the UTC time zone is used.
         *
         * @param roundingMode information used for rounding
         * @param precision precision for formatting
         */
        public FormatConfiguration(DateRounding roundingMode, DatePrecision precision) {
            // Uses UTC when no time zone is given. With a null time zone, the default provider
            // would throw.
            this(roundingMode, precision, TimeZone.getTimeZone(ZoneOffset.UTC));
        }

        public DateRounding getRoundingMode() {
            return roundingMode;
        }

        public DatePrecision getPrecision() {
            return precision;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }

    /**
     * Formats provided {@link Date} instance as {@link String}.
     * Formatting behaviour is configured by this {@link DateValueFormatter} instance.
     *
     * @param value {@link Date}s value to format
     * @return formatted {@link Date} value as string
     */
    String format(Date value);

}
