/*
 * Fixed length units, each holding its bracketed symbol and its size in metres as its factor. The
 * metre is the base with factor 1, and UnitConverters multiplies by the source factor and divides
 * by the target factor.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import java.math.BigDecimal;

public enum LengthUnit implements Unit {

    METRE("[m]", BigDecimal.ONE),
    /**
     * Example: 12 in becomes 12 × 0.0254 = 0.3048 m, and dividing by 0.01 gives 30.48 cm.
     */
    CENTI_METRE("[cm]", new BigDecimal("0.01")),
    INCH("[in]", new BigDecimal("0.0254")),
    FEET("[ft]", new BigDecimal("0.3048"));

    private String name;
    private BigDecimal factor;

    LengthUnit(String name, BigDecimal factor) {
        this.name = name;
        this.factor = factor;
    }

    @Override
    public Dimension getDimension() {
        return Dimension.LENGTH;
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
