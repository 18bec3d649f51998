package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Optional;

/**
 * Unit and display settings for a number variable.
 */
public class NumberVariableType {

    /**
     * The default selected unit of this number variable (e. g. meters).
     */
    private final Unit defaultUnit;

    /**
     * The units available for this number.
     */
    private final List<Unit> availableUnits;

    /**
     * The precision with which decimal numbers should be displayed.
     */
    private final int displayPrecision;


    /**
     * Creates a new number variable type.
     * 
     * @param defaultUnit
     *            The default selected unit of this number variable (e. g. meters).
     * @param availableUnits
     *            The units available for this number.
     * @param displayPrecision
     *            The precision with which decimal numbers should be displayed.
     */
    public NumberVariableType(Unit defaultUnit, List<Unit> availableUnits, int displayPrecision) {
        // The default unit may be null; getDefaultUnit() then returns empty.
        this.defaultUnit = defaultUnit;
        this.availableUnits = Preconditions.checkNotNull(availableUnits, "The argument 'availableUnits' must not be null.");
        // An int is autoboxed here and so can never be null; this check never fails.
        this.displayPrecision = Preconditions.checkNotNull(displayPrecision, "The argument 'displayPrecision' must not be null.");
    }

    /**
     * @return the defaultUnit
     */
    public Optional<Unit> getDefaultUnit() {
        return Optional.ofNullable(defaultUnit);
    }


    /**
     * @return the availableUnits
     */
    public List<Unit> getAvailableUnits() {
        return availableUnits;
    }

    /**
     * @return the number of digits after the decimal point with which the value is displayed
     */
    public int getDisplayPrecision() {
        return displayPrecision;
    }

}
