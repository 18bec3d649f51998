/*
 * Fixed mass units, each holding its bracketed symbol and its size in kilograms as its factor,
 * with the kilogram as the base unit.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import java.math.BigDecimal;
import java.math.MathContext;

public enum MassUnit implements Unit {

    KILO_GRAM("[kg]", BigDecimal.ONE),
    GRAM("[g]", new BigDecimal("0.001")),
    POUND("[lb]", new BigDecimal("0.45359237")),
    /**
     * Enum constants are initialised in declaration order, so POUND already exists here. The ounce
     * is 0.45359237 / 16 = 0.028349523125, exact within 20 significant digits, and the stone is
     * 0.45359237 × 14 = 6.35029318.
     */
    OUNCE("[oz]", POUND.getFactor().divide(new BigDecimal("16"), new MathContext(20))),
    STONE("[st]", POUND.getFactor().multiply(new BigDecimal("14")));

    private final String name;
    private final BigDecimal factor;

    MassUnit(String name, BigDecimal factor) {
        this.name = name;
        this.factor = factor;
    }

    @Override
    public Dimension getDimension() {
        return Dimension.MASS;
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
