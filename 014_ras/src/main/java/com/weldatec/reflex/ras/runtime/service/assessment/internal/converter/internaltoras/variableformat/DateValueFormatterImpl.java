/*
 * Formats a date as text with a date format from the supplied provider for the configured
 * precision, time zone and language, falling back to the built-in defaults when the provider
 * offers none.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.text.DateFormat;
import java.util.Date;

public class DateValueFormatterImpl implements DateValueFormatter {

    private final FormatProvider formatProvider;
    private final Language language;
    /**
     * A separate default provider per formatter; its date formats throw for a null time zone or
     * for a precision it has no pattern for, and those exceptions reach callers of format through
     * the fallback.
     */
    private final FormatProvider defaultFormats = new DefaultFormatProvider();
    private final FormatConfiguration configuration;

    public DateValueFormatterImpl(FormatConfiguration configuration,
                                  Language language,
                                  FormatProvider formatProvider) {
        this.configuration = configuration;
        this.formatProvider = formatProvider;
        this.language = language;
    }

    /**
     * The default provider is asked through a supplier, so it is only consulted when the primary
     * provider returns no format.
     */
    @Override
    public String format(Date value) {
        //@formatter:off
        DateFormat format = formatProvider.getDateFormat(
                                            configuration.getPrecision(),
                                            configuration.getTimeZone(),
                                            language)
                                            .or(() -> defaultFormats.getDateFormat(
                                                    configuration.getPrecision(),
                                                    configuration.getTimeZone(), language)
                                                    .or(DateFormat.getInstance()));
        //@formatter:on
        return format.format(value);
    }
}
