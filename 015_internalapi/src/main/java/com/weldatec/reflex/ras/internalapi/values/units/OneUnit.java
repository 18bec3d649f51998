/*
 * The single dimensionless unit "[1]" with factor 1, used for plain numbers. Its dimension is
 * compatible with every other, and UnitConverters.isConversionNeeded returns false whenever either
 * side is ONE, so a plain number combines with any unit without being scaled.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import java.math.BigDecimal;

public enum OneUnit implements Unit {

    ONE("[1]", BigDecimal.ONE);

    private String name;
    private BigDecimal factor;

    OneUnit(String name, BigDecimal factor) {
        this.name = name;
        this.factor = factor;
    }

    @Override
    public Dimension getDimension() {
        return Dimension.DIMENSIONLESS;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BigDecimal getFactor() {
        return factor;
    }

}
