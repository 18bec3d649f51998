/*
 * Defines what every unit provides: a dimension, a bracketed name and a factor relative to the
 * base unit of its dimension. The static helpers build a list of all units from the OneUnit,
 * MassUnit and LengthUnit enums plus the currencies, and search that list by bracketed name. These
 * helpers rebuild the whole list, currencies included, on each call.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public interface Unit {

    Dimension getDimension();

    String getName();

    BigDecimal getFactor();

    /**
     * Null is never compatible. Equality is checked first because two CurrencyUnit objects for the
     * same code would otherwise fail, since CURRENCY does not accept itself. Any other pair falls
     * through to the dimension rule.
     */
    default boolean isCompatible(Unit other) {
        if (other == null) {
            return false;
        }
        // Equal units are always compatible, e.g. two currency instances with the same name.
        if (this.equals(other)) {
            return true;
        }
        return this.getDimension().isCompatible(other.getDimension());
    }

    default boolean isDimensionless() {
        return this.getDimension() == Dimension.DIMENSIONLESS;
    }

    /**
     * The name must include the brackets, e.g. "[kg]". The first match in list order is returned,
     * and an unknown name throws instead of returning null.
     */
    static Unit getUnit(String name) {
        for (Unit unit : values()) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("No unit with name " + name);
    }

    /**
     * Returns a read-only view; all mass, length and dimensionless units are kept, and only
     * currencies are restricted to the given codes.
     */
    static Collection<Unit> getUnits(Collection<String> units) {
        return Collections.unmodifiableCollection(valuesWithFilteredUnits(units));
    }


    static boolean hasUnit(String name) {
        for (Unit unit : values()) {
            if (unit.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order is dimensionless, mass, length, then currencies, and the list is new on each call,
     * so callers may change it.
     */
    static Collection<Unit> values() {
        Collection<Unit> result = new ArrayList<>();
        result.addAll(Arrays.asList(OneUnit.values()));
        result.addAll(Arrays.asList(MassUnit.values()));
        result.addAll(Arrays.asList(LengthUnit.values()));
        result.addAll(CurrencyUnit.values());
        return result;
    }

    static Collection<Unit> valuesWithFilteredUnits(Collection<String> units) {
        Collection<Unit> result = new ArrayList<>();
        result.addAll(Arrays.asList(OneUnit.values()));
        result.addAll(Arrays.asList(MassUnit.values()));
        result.addAll(Arrays.asList(LengthUnit.values()));
        result.addAll(CurrencyUnit.values().stream()
                .filter(unit -> units.contains(unit.getName().substring(1, unit.getName().length() - 1)))
                .collect(Collectors.toList()));
        return result;
    }

}
