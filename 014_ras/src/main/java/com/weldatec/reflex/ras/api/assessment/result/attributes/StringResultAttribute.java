package com.weldatec.reflex.ras.api.assessment.result.attributes;

/**
 * A plain string result attribute; KeyResultAttribute extends it to add a key.
 */
public class StringResultAttribute extends ResultAttribute<String>{

    /**
     * Constructs a new ResultAttribute instance.
     *
     * @param id
     *            The unique id of the result attribute.
     * @param value
     *            The value of the result attribute. Must not be {@code null}.
     */
    public StringResultAttribute(final String id, final String value) {
        // A null value is rejected by the base constructor with a NullPointerException.
        super(id, value);
    }

}
