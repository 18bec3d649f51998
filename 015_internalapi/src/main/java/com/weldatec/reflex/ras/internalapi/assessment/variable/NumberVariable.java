package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Variable holding a BigDecimal value paired with a unit. The value is rounded to the internal
 * precision using the configured rounding mode before validation, and the display precision
 * applies only to output. Switching units converts the value, which can introduce rounding errors,
 * so updateValue sets value and unit together without any conversion. Constraint limits are
 * expressed in the currently set unit.
 */
public interface NumberVariable extends Variable<BigDecimal> {
    
    /**
     * Update value and unit to avoid unit switching (causing possible rounding errors due to the conversion logic).
     * Note that the value should be rounded if necessary, but the units should not be converted!
     * 
     * @param value value to set
     * @param unit unit to set
     */
    void updateValue(BigDecimal value, Unit unit);

    /**
     * The precision tells how many fraction digits the value of this number will hold. Values
     * may be rounded as necessary.
     *
     * @return The internal precision of the variable
     */
    int getInternalPrecision();


    /**
     * The number of digits in the fraction part as displayed.
     * 
     * @return The display precision of the variable
     */
    int getDisplayPrecision();


    /**
     * The rounding that this variable will apply to any number that is set as the value for this
     * variable. This rounding is done before validation of the value.
     *
     * @return The configured rounding
     */
    RoundingMode getRoundingMode();


    /**
     * Gets the constraints for this variable.
     *
     * @return The constraints
     */
    NumberVariableConstraints getConstraints();


    /**
     * Sets the constraints for this variable.
     *
     * @param constraints The constraints
     */
    void setConstraints(NumberVariableConstraints constraints);


    /**
     * Gets the unit symbol or name for the value.
     *
     * @return The unit symbol or name for the value.
     */
    Unit getUnit();


    /**
     * Gets the default unit configured.
     * 
     * @return The default unit
     */
    Optional<Unit> getDefaultUnit();


    /**
     * Gets all the available units for this variable in the investigated context.
     * 
     * @return All the available units
     */
    List<Unit> getAvailableUnits();


    /**
     * Sets the unit symbol or name for the value.
     *
     * @param unit The unit
     */
    void setUnit(Unit unit);


    /**
     * Gets the number value using the currently selected unit, providing the number to be displayed.
     * Note that this value is rounded as per the definition of the variable.
     */
    NumberValue getDisplayNumberValue();
    
    /**
     * Gets the number value using the default unit, providing the internal (maximum precision) number.
     */
    NumberValue getInternalNumberValue();
}
