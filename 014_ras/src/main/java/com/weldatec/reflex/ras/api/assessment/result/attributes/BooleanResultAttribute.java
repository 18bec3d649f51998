package com.weldatec.reflex.ras.api.assessment.result.attributes;

/**
 * A result attribute whose value is a Boolean; the value is required, so there is no unset or
 * third state.
 */
public class BooleanResultAttribute extends ResultAttribute<Boolean> {

    /**
     * Constructs a new ResultAttribute instance.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param value
     *            The value of the result attribute. Must not be {@code null}.
     */
    public BooleanResultAttribute(final String id, final Boolean value) {
        // The base constructor rejects a null value, so null cannot stand for "unknown" here.
        super(id, value);
    }

}
