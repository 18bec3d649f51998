/*
 * Immutable holder that pairs a language and a date precision with a format text. The constructor
 * takes language, precision, then text, an order that differs from the field order.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;

public class TechnicalDateFormatDescriptor {

    private final String text;

    private final String language;

    private final DatePrecision precision;

    public TechnicalDateFormatDescriptor(String language, DatePrecision precision, String text) {
        this.language = language;
        this.text = text;
        this.precision = precision;
    }

    public String getText() {
        return text;
    }

    public DatePrecision getPrecision() {
        return precision;
    }

    public String getLanguage() {
        return language;
    }
}
