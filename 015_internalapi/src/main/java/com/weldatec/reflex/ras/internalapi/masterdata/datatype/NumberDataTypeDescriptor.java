/*
 * Describes a numeric type: a name, a java.math rounding mode, separate internal and display
 * precisions, and a unit. All fields are set once in the constructor; the unit is mandatory while
 * the other settings are stored unchecked. Hashing and equality combine the base's result with all
 * four fields.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.RoundingMode;

public class NumberDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    private static final long serialVersionUID = 1L;

    private final RoundingMode roundingMode;
    private final int internalPrecision;
    private final int displayPrecision;
    private final Unit unit;

    public NumberDataTypeDescriptor(String numberDataTypeName, RoundingMode roundingMode, int internalPrecision, int displayPrecision, Unit unit) {
        super(numberDataTypeName);
        this.roundingMode = roundingMode;
        this.internalPrecision = internalPrecision;
        this.displayPrecision = displayPrecision;
        // A null unit throws NullPointerException carrying this message, so dimensionless numbers
        // must pass an explicit unit object.
        this.unit = Preconditions.checkNotNull(unit, "Use OneUnit.ONE for dimensionless numbers");
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public int getInternalPrecision() {
        return internalPrecision;
    }

    public int getDisplayPrecision() {
        return displayPrecision;
    }

    public Unit getUnit() {
        return unit;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the base hash and folds in each field with the usual multiply-by-31 step;
        // the null checks give 0 for absent values.
        int result = super.hashCode();
        result = prime * result + displayPrecision;
        result = prime * result + internalPrecision;
        result = prime * result + ((roundingMode == null) ? 0 : roundingMode.hashCode());
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        NumberDataTypeDescriptor other = (NumberDataTypeDescriptor) obj;
        if (displayPrecision != other.displayPrecision)
            return false;
        if (internalPrecision != other.internalPrecision)
            return false;
        if (roundingMode != other.roundingMode)
            return false;
        // Units are compared by reference, not by equals.
        if (unit != other.unit)
            return false;
        return true;
    }

}
