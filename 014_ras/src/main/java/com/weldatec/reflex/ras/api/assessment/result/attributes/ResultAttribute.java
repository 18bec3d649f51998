package com.weldatec.reflex.ras.api.assessment.result.attributes;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

import java.io.Serializable;

/**
 * Represents the base class for any result attribute. Every result attribute satisfies at least the following properties:
 * <ul>
 * <li>Has a type in terms of an id to a result attribute template.</li>
 * <li>Has a value of a given Java type.</li>
 * </ul>
 *
 * Subclasses specialize on
 * <ul>
 * <li>different Java types of values, e.g. numbers or strings,</li>
 * <li>the ability to distinguish variants of the same attribute via different keys (e.g. an extended identifier having an id and a key), and</li>
 * <li>or just a plain id.</li>
 * </ul>
 *
 * @param <T>
 *            The Java type of the value of a particular result attribute.
 */
public abstract class ResultAttribute<T extends Serializable> extends AbstractLabeledIdentifiable {

    /**
     * Never null once constructed; subclasses read it only through getValue.
     */
    private final T value;

    /**
     * Constructs a new ResultAttribute instance.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param value
     *            The value of the result attribute. Must not be {@code null}.
     */
    protected ResultAttribute(final String id, final T value) {
        // The id is handed to the labeled base before the value check, so the id rules apply
        // first.
        super(id);
        // Rejecting null here lets every subclass and caller treat getValue as always present.
        this.value = Preconditions.checkNotNull(value, "The argument 'value' must not be null.");

    }

    /**
     * Final so every subclass returns exactly the stored, non-null value.
     */
    public final T getValue() {
        return value;
    }

}
