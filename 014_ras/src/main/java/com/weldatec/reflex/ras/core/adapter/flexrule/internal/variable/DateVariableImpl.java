/*
 * Exposes an internal date variable to the flex rule API as a pass-through. The value,
 * constraints, time zone, precision and rounding mode are all read and written on the delegate.
 * Both sides hold java.util.Date, so no conversion is done.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateVariableImpl
        extends VariableImpl<DateVariable, Date, Date>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.DateVariable {
    public DateVariableImpl(DateVariable delegate) {
        super(delegate);
    }

    @Override
    public DatePrecision getPrecision() {
        return delegate.getPrecision();
    }

    @Override
    public DateRounding getRoundingMode() {
        return delegate.getRoundingMode();
    }

    @Override
    public DateVariableConstraints getConstraints() {
        return delegate.getConstraints();
    }

    @Override
    public void setConstraints(DateVariableConstraints constraints) {
        delegate.setConstraints(constraints);
    }

    @Override
    public TimeZone getTimeZone() {
        return delegate.getTimeZone();
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // The zone is passed on as is; any effect it has on the stored date or on getDateValue is
        // up to the delegate.
        delegate.setTimeZone(timeZone);
    }

    @Override
    public DateValue getDateValue(Locale locale) {
        // The delegate formats the value for the given locale, and the returned DateValue is not
        // wrapped.
        return delegate.getDateValue(locale);
    }

    @Override
    public Date getValue() {
        //noinspection ConstantConditions
        return delegate.getValue();
    }

    @Override
    public void setValue(Date value) {
        delegate.setValue(value);
    }
}
