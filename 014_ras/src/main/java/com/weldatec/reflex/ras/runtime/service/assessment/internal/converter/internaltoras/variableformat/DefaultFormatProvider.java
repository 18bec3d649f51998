/*
 * Supplies fallback formats. Numbers use the language's locale with a fixed count of fraction
 * digits, and dates use a pattern chosen by precision in the given time zone. Both methods either
 * return a present Optional or throw, and never return an absent one.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

/**
 * Default format provider used as fallback when no other format is provided.
 *
 */
public class DefaultFormatProvider implements FormatProvider {

    /**
     * Five precisions, from YEAR to MINUTE, each with a pattern one field longer than the last,
     * for example yyyy-MM-dd for DAY; getDateFormat rejects any precision missing here.
     */
    @SuppressWarnings("serial")
    private static final Map<DatePrecision, String> DEFAULT_DATE_FORMATS = ImmutableMap
            .<DatePrecision, String>builder()
            .put(DatePrecision.YEAR, "yyyy")
            .put(DatePrecision.MONTH, "yyyy-MM")
            .put(DatePrecision.DAY, "yyyy-MM-dd")
            .put(DatePrecision.HOUR, "yyyy-MM-dd'T'HH")
            .put(DatePrecision.MINUTE, "yyyy-MM-dd'T'HH:mm")
            .build();

    @Override
    public Optional<NumberFormat> getNumberFormat(int displayPrecision,
                                                  Language language) {
        NumberFormat format = NumberFormat.getNumberInstance(language.getLocale());
        // UNNECESSARY makes formatting throw ArithmeticException when a value has more fraction
        // digits than displayPrecision, so values must be rounded beforehand, as
        // NumberValueFormatterImpl does before calling format.
        format.setRoundingMode(RoundingMode.UNNECESSARY);
        format.setMinimumFractionDigits(displayPrecision);
        format.setMaximumFractionDigits(displayPrecision);
        return Optional.of(format);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public Optional<DateFormat> getDateFormat(
            DatePrecision precision,
            TimeZone timeZone,
            Language language) {
        if (!DEFAULT_DATE_FORMATS.containsKey(precision)) {
            throw new UnsupportedOperationException("Unsupported date precision " + precision);
        }
        // A new SimpleDateFormat is created per call, so no instance of this non-thread-safe class
        // is shared between callers.
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMATS.get(precision));
        if (timeZone != null) {
            format.setTimeZone(timeZone);
            return Optional.of(format);
        }
        throw new IllegalStateException(
                "Timezone information is missing, should be taken from assessment request as default.");
    }
}
