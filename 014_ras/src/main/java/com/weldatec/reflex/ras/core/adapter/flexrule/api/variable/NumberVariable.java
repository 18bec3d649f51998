package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.RoundingMode;
import java.util.List;
import java.util.Optional;

import org.apiguardian.api.API;

/**
 * Keeps two precisions, an internal one for storage and a display one giving the decimals shown in
 * the UI.
 */
@API(status = API.Status.MAINTAINED)
public interface NumberVariable extends Variable<Number> {

    /**
     * Deprecated; use setValue, with the unit set through setUnit.
     */
    @API(status = API.Status.DEPRECATED)
    @Deprecated(forRemoval = true, since = "16.0.0")
    void updateValue(Number number, Unit unit);

    /**
     * Returns the internal number precision.
     *
     * @return The internal precision.
     */
    @API(status = API.Status.INTERNAL)
    int getInternalPrecision();

    /**
     * Returns the display precision as number of decimals displayed in the UI.
     *
     * @return The display precision.
     */
    @API(status = API.Status.MAINTAINED)
    int getDisplayPrecision();

    /**
     * Returns the rounding mode used for this number variable.
     *
     * @return The rounding mode.
     */
    @API(status = API.Status.MAINTAINED)
    RoundingMode getRoundingMode();

    /**
     * Constraints are INTERNAL and not part of the maintained number API.
     */
    @API(status = API.Status.INTERNAL)
    NumberVariableConstraints getConstraints();

    @API(status = API.Status.INTERNAL)
    void setConstraints(NumberVariableConstraints constraints);

    /**
     * The current unit; getDefaultUnit may be empty, while getAvailableUnits lists the units that
     * can be chosen.
     */
    @API(status = API.Status.MAINTAINED)
    Unit getUnit();

    /**
     * Returns the unit that is assigned to this number variable by default.
     * @return The optional default unit.
     */
    @API(status = API.Status.MAINTAINED)
    Optional<Unit> getDefaultUnit();

    /**
     * Lists the units that may be chosen for this variable.
     */
    @API(status = API.Status.MAINTAINED)
    List<Unit> getAvailableUnits();

    /**
     * INTERNAL setter; changing the unit alters how getDisplayNumberValue and
     * getInternalNumberValue present the value.
     */
    @API(status = API.Status.INTERNAL)
    void setUnit(Unit unit);

    /**
     * Returns the display number value of this variable, including value, unit and precision.
     * @return The numeric value of the number variable with unit and precision.
     */
    @API(status = API.Status.INTERNAL)
    NumberValue getDisplayNumberValue();

    /**
     * Returns the numeric internal value of this variable, including value, unit and precision.
     * @return The numeric value of the number variable with unit and precision.
     */
    @API(status = API.Status.INTERNAL)
    NumberValue getInternalNumberValue();

    /**
     * Raw number without unit or precision; use the NumberValue accessors when those matter.
     */
    @API(status = API.Status.MAINTAINED)
    Number getValue();

    /**
     * Sets only the raw number; the unit is set separately.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(Number value);
}
