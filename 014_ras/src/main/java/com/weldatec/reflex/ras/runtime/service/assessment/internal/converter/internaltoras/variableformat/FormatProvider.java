package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.TimeZone;

/**
 * <p>Provides formatting rules for numbers and dates.</p>
 *
 */
public interface FormatProvider {

    /**
     * Provides {@link NumberFormat} using provided information.
     * If no {@link NumberFormat} is available cannot be provided {@link Optional#absent()} will be returned.
     *
     * @param displayPrecision precision formatting is desired for
     * @param language language number will be formatted with
     * @return format provided from implementation
     */
    Optional<NumberFormat> getNumberFormat(int displayPrecision,
                                           Language language);

    /**
     * Provides {@link DateFormat} using provided information.
     * If no {@link DateFormat} is available cannot be provided {@link Optional#absent()} will be returned.
     *
     * @param precision precision formatting is desired for
     * @param timeZone timezone date will be formatted with
     * @param language language date will be formatted with
     * @return format provided from implementation
     */
    Optional<DateFormat> getDateFormat(
            DatePrecision precision,
            TimeZone timeZone,
            Language language);

}
