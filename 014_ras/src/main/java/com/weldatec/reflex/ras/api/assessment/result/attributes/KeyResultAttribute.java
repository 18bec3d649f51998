package com.weldatec.reflex.ras.api.assessment.result.attributes;

import com.google.common.base.Preconditions;

/**
 * Represents a result attribute that not only carries an id for identifying an attribute type but that has a further key that allows to distinguish between different attribute
 * instances of the same type.
 */
public class KeyResultAttribute extends StringResultAttribute {

    /**
     * Set only in the constructor and never null, so it can distinguish instances that share one
     * id.
     */
    private final String key;

    /**
     * Constructs a new KeyResultAttribute object that contains a string value and an additional key attribute.
     *
     * @param id
     *            The id of the result attribute. The id is used to identify the type of the result attribute.
     * @param value
     *            The value of the result attribute. Must not be {@code null}.
     * @param key
     *            The key of the result attribute. The key allows to distinguish between different result attribute instances of the same type id. Must not be {@code null}.
     */
    public KeyResultAttribute(final String id, final String value, final String key) {
        // The base constructor already rejects a null value; only the key needs its own check
        // below.
        super(id, value);
        // Guava throws a NullPointerException with no message here, unlike the value check in the
        // base class.
        this.key = Preconditions.checkNotNull(key);
    }

    public String getKey() {
        return key;
    }

}
