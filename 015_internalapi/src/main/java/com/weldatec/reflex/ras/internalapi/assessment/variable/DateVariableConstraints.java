package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

import java.text.DateFormat;
import java.util.Date;

/**
 * Contraints/ConstraintValues for an {@link DateVariable}.
 */
public interface DateVariableConstraints extends AssessmentVariableConstraints {

    /**
     * @return The earlier date that is acceptable for the variable. Includes the given date!
     */
    Optional<Date> getMinimumValue();


    /**
     * @return The latest date that is acceptable for the variable. Includes the given date!
     */
    Optional<Date> getMaximumValue();


    /**
     * Sets the constraint with the earlier date that is acceptable for a given variable value.
     * Includes the given date!
     *
     * @param minimumValue The new earliest allowed date
     */
    void setMinimumValue(DateValue minimumValue);


    /**
     * Sets the constraint with the latest date that is acceptable for a given variable value.
     * Includes the given date!
     *
     * @param maximumValue The new latest allowed date
     */
    void setMaximumValue(DateValue maximumValue);


    /**
     * @return The (translated) error message for the minimum date.
     */
    Optional<String> getMinimumValueViolationMessage();


    /**
     * @return The (translated) error message for the maximum date.
     */
    Optional<String> getMaximumValueViolationMessage();


    /**
     * Set the date format to use for all references within violation
     * messages.
     * 
     * @param dateFormat the DateFormat instance (!) to use
     */
    void setDateFormat(DateFormat dateFormat);

}
