/*
 * Describes a date type by its name, the precision to which values are kept, and a rounding
 * direction. The two-argument constructor uses the fixed name Date, while the three-argument one
 * allows a custom name. Equality needs the same class, the base's equality and matching precision
 * and rounding mode.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import java.util.Objects;

public class DateDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    public enum Precision {
        YEAR, MONTH, DAY, HOUR, MINUTE
    }

    public enum RoundingMode {
        UP, DOWN
    }

    public static final String DATE_DATA_TYPE_NAME = "Date";
    private final Precision precision;
    private final RoundingMode roundingMode;

    public DateDataTypeDescriptor(String name, Precision precision, RoundingMode roundingMode) {
        super(name);
        this.precision = precision;
        this.roundingMode = roundingMode;
    }

    public DateDataTypeDescriptor(Precision precision, RoundingMode rounding) {
        this(DATE_DATA_TYPE_NAME, precision, rounding);
    }

    public Precision getPrecision() {
        return precision;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    /**
     * Hashes only precision and rounding mode, so descriptors that differ only in name share a
     * hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(precision, roundingMode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateDataTypeDescriptor other = (DateDataTypeDescriptor) obj;

        return super.equals(obj) && Objects.equals(precision, other.precision) && Objects.equals(roundingMode, other.roundingMode);
    }
}
