/*
 * Interface for a number paired with a unit string and a dimension, ordered against others of the
 * same number type.
 */
package com.weldatec.reflex.ras.api.product.cdi.base;

import com.weldatec.reflex.ras.api.product.cdi.dimension.Dimension;

public interface NumberWithUnit<T extends Number> extends Comparable<NumberWithUnit<T>> {
    public T getNumber();
    public String getUnit();
    public Dimension getDimension();
}
