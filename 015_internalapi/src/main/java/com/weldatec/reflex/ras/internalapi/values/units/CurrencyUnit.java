/*
 * Models a currency as a unit named by its currency code, with the CURRENCY dimension and a factor
 * of 1, so conversion never scales a currency amount. values() builds one new instance for each
 * currency that java.util.Currency reports. Instances are compared by code, not by identity, which
 * lets Unit.isCompatible accept two separately built units for the same currency.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.Objects;
import java.util.stream.Collectors;

public class CurrencyUnit implements Unit, Serializable {

    private static final long serialVersionUID = 1L;
    private String name;

    CurrencyUnit(String name) {
        this.name = name;
    }

    @Override
    public Dimension getDimension() {
        return Dimension.CURRENCY;
    }

    @Override
    public String getName() {
        // The code is wrapped in brackets like the other unit names, so "EUR" gives "[EUR]" and
        // Unit.getUnit finds currencies by that form, while toString returns the bare code.
        return "[" + name + "]";
    }

    @Override
    public BigDecimal getFactor() {
        return BigDecimal.ONE;
    }

    /**
     * Every call creates new objects, so callers must compare them with equals and never with ==.
     */
    public static Collection<Unit> values() {
        return Currency.getAvailableCurrencies().stream()
                .map(Currency::getCurrencyCode)
                .map(CurrencyUnit::new).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final CurrencyUnit other = (CurrencyUnit) obj;
        return Objects.equals(this.name, other.name) && Objects.equals(this.getDimension(), other.getDimension());
    }

    @Override
    public int hashCode() {
        // This hashes the bracketed name while equals compares the raw name; both come from the
        // same field, so equal units still get equal hashes.
        return Objects.hash(getDimension(), getName());
    }

}
