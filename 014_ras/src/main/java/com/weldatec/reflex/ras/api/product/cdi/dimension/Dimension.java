/*
 * Groups named units of one physical quantity, each with a factor to a common base, and converts
 * between them by dividing those factors. It also provides factory helpers for unit definitions
 * and a shared dimensionless instance.
 */
package com.weldatec.reflex.ras.api.product.cdi.dimension;

import com.weldatec.reflex.ras.api.product.cdi.internal.KeyValuePair;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Dimension {

    /**
     * The empty string serves both as the name of the dimensionless dimension and as its single
     * unit.
     */
    public static final String UNITLESSS = "";


    public final static Dimension DIMENSIONLESS = new Dimension(UNITLESSS, unit(UNITLESSS));

    /**
     * A unit without a factor gets factor one, which makes it the base unit.
     */
    public static UnitDef unit(String unitName) {
        return new UnitDef(unitName, BigDecimal.ONE);
    }

    /**
     * Converts the double through BigDecimal.valueOf, so 0.001 is kept exactly as 0.001.
     */
    public static UnitDef unit(String unitName, double toMKS) {
        return new UnitDef(unitName, BigDecimal.valueOf(toMKS));
    }

    public static UnitDef unit(String unitName, BigDecimal toMKS) {
        return new UnitDef(unitName, toMKS);
    }

    final public static class UnitDef extends KeyValuePair<BigDecimal> {
        public UnitDef(String key, BigDecimal value) {
            super(key, value);
        }
    }

    /**
     * Divides the source factor by the target factor to 34 significant digits, so 1/3 does not
     * throw. For example, a factor of 0.001 for mm and 1 for m gives 0.001 from mm to m. Either
     * unit being unknown throws IllegalArgumentException.
     */
    public BigDecimal conversionFactor(String fromUnit, String toUnit) {
        BigDecimal factorFrom = conversionFactors.get(fromUnit);
        BigDecimal factorTo = conversionFactors.get(toUnit);
        if (factorFrom != null && factorTo != null) {
            return factorFrom.divide(factorTo, MathContext.DECIMAL128);
        } else {
            throw new IllegalArgumentException("In dimension " + name + " the conversion from unit " + fromUnit +
                    " to unit " + toUnit + " is undefined.");
        }
    }


    private final String name;
    private final Set<String> units;
    private final Map<String, BigDecimal> conversionFactors;


    /**
     * The unit set and the factor map are both built from the same definitions.
     */
    public Dimension(String name, UnitDef... units) {
        this.name = name;
        conversionFactors = KeyValuePair.createMap(units);
        this.units = new HashSet<>(KeyValuePair.keys(units));
    }


    public String getName() {
        return name;
    }

    public boolean hasUnit(String unit) {
        return units.contains(unit);
    }

    /**
     * Returns the internal set itself rather than a copy.
     */
    public Iterable<String> getUnits() {
        return units;
    }

}
