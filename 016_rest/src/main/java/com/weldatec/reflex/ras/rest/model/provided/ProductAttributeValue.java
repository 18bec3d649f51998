package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Represents the value of a product attribute.
 * @see ProductAttributeMap
 */
public class ProductAttributeValue extends MappedData<ProductAttributeValue> {

    /**
     * The value of the product attribute.
     */
    private Object value;

    /**
     * Create an attribute value. Value semantics are not enforced.
     * @param value the actual value of the attribute
     */
    @JsonCreator
    private ProductAttributeValue(Object value) {
        // Jackson uses this creator to build the instance from a bare JSON value instead of an
        // object. Any JSON type, including null, is accepted as it is.
        this.value = value;
    }

    /**
     * Returns the ID of the attribute.
     * @return the ID of the attribute.
     */
    public String getAttributeId() {
        // The ID is the mapping key, not a field of this class, so it is null until the owning map
        // has set the key.
        return getMappingKey();
    }

    /**
     * Returns the value of the attribute.
     * @return the value of the attribute.
     */
    @JsonValue
    public Object getValue() {
        // @JsonValue serializes the instance as the raw value alone, which mirrors the creator so
        // that a round trip keeps the same JSON shape.
        return value;
    }
}
