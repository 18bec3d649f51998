package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Variable for date values.
 * 
 */
public interface DateVariable extends Variable<Date> {

    /**
     * The precision (date, date and time, time) of this date value.
     * 
     * @return The date precision
     */
    DatePrecision getPrecision();
    
    /**
     * The rounding that this variable will apply to any date that is set as the value for this
     * variable. This rounding is done before validation of the value.
     * 
     * @return The configured date rounding
     */
    DateRounding getRoundingMode();

    
    /**
     * Gets the constraints for this variable.
     * 
     * @return The constraints
     */
    DateVariableConstraints getConstraints();
    
    /**
     * Sets the constraints for this variable.
     * 
     * @param constraints The constraints
     */
    void setConstraints(DateVariableConstraints constraints);

    
    /**
     * Specifies which time zone to use to evaluate dates
     * determined by user input and to represent
     * date/times (stored in Tag/template as userDate or timestamp).
     */
    TimeZone getTimeZone();
    
    /**
     * Sets the time zone which is being used to interpret any
     * date/time input and which time zone is being used to
     * represent date/time values in output (userDate or timestamp).
     */
    void setTimeZone(TimeZone timeZone);
    
    
    /**
     * Gets the {@link DateValue} (omitting time if there is a datePrecision that
     * does not support time).
     * 
     * @param locale the locale to use for the string representation
     * 
     * @return The date value
     */
    DateValue getDateValue(Locale locale);

}
