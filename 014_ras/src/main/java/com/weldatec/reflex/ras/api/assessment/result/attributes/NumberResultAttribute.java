package com.weldatec.reflex.ras.api.assessment.result.attributes;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;

import java.math.BigDecimal;

/**
 * A numeric result attribute with an optional unit; BigDecimal keeps the exact decimal value
 * without binary rounding.
 */
public class NumberResultAttribute extends ResultAttribute<BigDecimal> {

    private final Unit unit;

    /**
     * Constructs a new NumberResultAttribute instance that does not specify the unit of the number.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param value
     *            The numeric value of the result attribute. Must not be {@code null}.
     */
    public NumberResultAttribute(final String id, final BigDecimal value) {
        // Passes a null unit on purpose; getUnit turns it into an absent Optional.
        this(id, value, null);
    }

    /**
     * Constructs a new NumberResultAttribute instance that specifies the unit of the number.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param value
     *            The numeric value of the result attribute. Must not be {@code null}.
     * @param unit
     *            The unit of the numeric value of the result attribute. Nullable.
     */
    public NumberResultAttribute(final String id, final BigDecimal value, final Unit unit) {
        // The value is checked for null by the base class; the unit below is deliberately left
        // unchecked.
        super(id, value);
        this.unit = unit;
    }

    /**
     * Final so subclasses cannot bypass the null-to-absent mapping; this is a Guava Optional, not
     * java.util.Optional.
     */
    public final Optional<Unit> getUnit() {
        return Optional.fromNullable(unit);
    }

}
