/*
 * Formats a number value by rounding it to the configured precision with the configured rounding
 * mode. It then prints the value with a format taken from the supplied provider, else the default
 * provider, else the platform default, in that order.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.text.NumberFormat;

public class NumberValueFormatterImpl implements NumberValueFormatter {

    private final FormatProvider formatProvider;
    private final Language language;
    private final FormatProvider defaultFormats = new DefaultFormatProvider();
    private final FormatConfiguration configuration;


    public NumberValueFormatterImpl(FormatConfiguration configuration,
                                    Language language,
                                    FormatProvider formatProvider) {
        this.configuration = configuration;
        this.formatProvider = formatProvider;
        this.language = language;
    }

    /**
     * Guava's or(Optional) takes its argument eagerly, so a default format is built on every call
     * even when the provider returns one; rounding first keeps the default format's UNNECESSARY
     * mode from throwing.
     */
    @Override
    public String format(NumberValue value) {
        //@formatter:off
        NumberFormat format = formatProvider.getNumberFormat(configuration.getPrecision(), language)
                                            .or(defaultFormats.getNumberFormat(configuration.getPrecision(), language))
                                            .or(NumberFormat.getInstance());
        //@formatter:on
        return format.format(value.round(configuration.getPrecision(), configuration.getRoundingMode()).getValue());
    }
}
