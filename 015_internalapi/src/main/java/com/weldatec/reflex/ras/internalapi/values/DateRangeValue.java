/*
 * Read-only contract for a date interval whose two ends are each marked open or closed.
 */
package com.weldatec.reflex.ras.internalapi.values;

public interface DateRangeValue {
    DateValue getLowerBound();

    DateValue getUpperBound();

    BoundaryType getLowerBoundType();

    BoundaryType getUpperBoundType();

    enum BoundaryType {
        OPEN,
        CLOSE,
    }
}
