package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apiguardian.api.API;

/**
 * Precision, rounding and time zone are INTERNAL settings that affect how the stored Date is
 * interpreted.
 */
@API(status = API.Status.MAINTAINED)
public interface DateVariable extends Variable<Date> {

    @API(status = API.Status.INTERNAL)
    DatePrecision getPrecision();

    @API(status = API.Status.INTERNAL)
    DateRounding getRoundingMode();

    @API(status = API.Status.INTERNAL)
    DateVariableConstraints getConstraints();

    @API(status = API.Status.INTERNAL)
    void setConstraints(DateVariableConstraints constraints);

    /**
     * The time zone is kept per variable because java.util.Date itself carries no zone.
     */
    @API(status = API.Status.INTERNAL)
    TimeZone getTimeZone();

    @API(status = API.Status.INTERNAL)
    void setTimeZone(TimeZone timeZone);

    /**
     * @return The date value of this variable for the given locale.
     */
    @Deprecated(forRemoval = true, since = "16.0.0")
    @API(status = API.Status.DEPRECATED)
    DateValue getDateValue(Locale locale);

    /**
     * Returns the current value of this date variable as a date object.
     * @return The date value of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    Date getValue();

    /**
     * Updates the date value of this variable.
     * @param date
     * The new date value of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(Date date);

}
