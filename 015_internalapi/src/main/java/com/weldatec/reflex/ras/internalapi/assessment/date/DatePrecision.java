package com.weldatec.reflex.ras.internalapi.assessment.date;

import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;

/**
 * Precision of a date, declared from coarse to fine; a finer precision is a higher one.
 */
public enum DatePrecision {

    /**
     * Order matters, because isHigherPrecisionThan compares ordinals. Constants must stay sorted
     * from coarse to fine.
     */
    YEAR,
    MONTH,
    DAY,
    HOUR,
    MINUTE;

    /**
     * Matches the master data precision by name.
     */
    public static DatePrecision from(DateDataTypeDescriptor.Precision precision) {
        // Throws IllegalArgumentException if the master data precision has a name not declared
        // here.
        return valueOf(precision.name());
    }

    /**
     * True if this precision is finer than the other one, for example DAY is higher than MONTH.
     */
    public boolean isHigherPrecisionThan(DatePrecision other) {
        return compareTo(other) > 0;
    }

    public boolean isSamePrecisionAs(DatePrecision other) {
        return this == other;
    }
}
