package com.weldatec.reflex.ras.api.assessment.result.attributes;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;

import java.time.ZonedDateTime;

/**
 * A date result attribute carries its precision next to the value, so readers can tell how much of
 * the ZonedDateTime is meaningful.
 */
public class DateResultAttribute extends ResultAttribute<ZonedDateTime> {

    private final DateVariable.Precision precision;

    /**
     * Constructs a new ResultAttribute that contains a date value with a precision.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param precision
     *            The precision of the date value. Must not be {@code null}.
     * @param value
     *            The value of the result attribute. Must not be {@code null}.
     */
    public DateResultAttribute(final String id, final DateVariable.Precision precision, final ZonedDateTime value) {
        // The base constructor checks the value first, so a null value fails before a null
        // precision is looked at.
        super(id, value);
        // Precision is mandatory; a null fails here at construction rather than later when the
        // date is formatted.
        this.precision = Preconditions.checkNotNull(precision);
    }

    public DateVariable.Precision getPrecision() {
        return precision;
    }

}
