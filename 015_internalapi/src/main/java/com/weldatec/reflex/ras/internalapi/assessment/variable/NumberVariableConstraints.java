package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;

/**
 * Minimum and maximum limits for a NumberVariable, both optional. A limit passed in as a
 * NumberValue is converted on setting to the unit the variable currently has, so the stored
 * BigDecimal is only meaningful in that unit. If the variable's unit changes later, limits that
 * were already stored are not described here as being converted again.
 */
public interface NumberVariableConstraints extends AssessmentVariableConstraints {

    /**
     * The lower limit for the number within the given unit.
     * Note that the limit value, if set using {@link #setMinimumValue(NumberValue)},
     * will automatically use the currently set unit of the variable {@link AssessmentVariableConstraints#getVariable()}.
     * 
     * @return The lower limit.
     */
    Optional<BigDecimal> getMinimumValue();


    /**
     * The upper limit for the number within the given unit.
     * Note that the limit value, if set using {@link #setMaximumValue(NumberValue)},
     * will automatically use the currently set unit of the variable {@link AssessmentVariableConstraints#getVariable()}.
     *
     * @return The upper limit.
     */
    Optional<BigDecimal> getMaximumValue();


    /**
     * Sets the constraint with the minimum allowed numeric value for the decimal variable.
     * Note that the number limit value will have a unit. Upon setting the value, this unit will be
     * automatically converted to match the currently set unit of the number variable
     * {@link AssessmentVariableConstraints#getVariable()}.
     */
    void setMinimumValue(NumberValue minimumValue);


    /**
     * Sets the constraint with the maximum allowed numeric value for the decimal variable.
     * Note that the number limit value will have a unit. Upon setting the value, this unit will be
     * automatically converted to match the currently set unit of the number variable
     * {@link AssessmentVariableConstraints#getVariable()}.
     */
    void setMaximumValue(NumberValue maximumValue);


    /**
     * @return The (translated) error message for the minimum value.
     */
    Optional<String> getMinimumValueViolationMessage();


    /**
     * @return The (translated) error message for the maximum value.
     */
    Optional<String> getMaximumValueViolationMessage();
}
