/*
 * Holds a rider's attribute map from JSON, with the rider ID taken from the mapping key.
 * QuestionMap's factory turns each attribute into an answer keyed "riderId.attributeId".
 */
package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a rider to be attached to a product.
 */
public class RiderData extends MappedData<RiderData> {

    @JsonProperty("attributes")
    private ProductAttributeMap attributes;

    public String getRiderId() {
        return getMappingKey();
    }

    public ProductAttributeMap getAttributes() {
        return attributes;
    }

    public boolean hasAttributes() {
        return attributes != null && !attributes.isEmpty();
    }
}
