/*
 * Implements both formatter interfaces with plain toString output and ignores language, precision,
 * rounding and time zone, so the text is whatever each value class renders.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.util.Date;

/**
 * Formatter that uses <tt>value.toString()</tt> as the formatted value.
 *
 *
 */
public class ToStringValueFormatter implements NumberValueFormatter, DateValueFormatter {

    @Override
    public String format(NumberValue value) {
        return value.toString();
    }

    @Override
    public String format(Date value) {
        return value.toString();
    }

}
