/*
 * Holds one product's attribute map and rider map as read from JSON, with the product ID taken
 * from the mapping key that MappedData supplies. Both has-checks treat a null map and an empty map
 * alike.
 */
package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Product attributes of a mapped product, including rider data.
 */
public class ProductData extends MappedData<ProductData> {

    @JsonProperty("attributes")
    private ProductAttributeMap attributes;

    @JsonProperty("riders")
    private RiderMap riders;

    public String getProductId() {
        return getMappingKey();
    }

    public ProductAttributeMap getAttributes() {
        return attributes;
    }

    /**
     * QuestionMap's factory calls this before getAttributes().all(), so a product without an
     * "attributes" entry adds no answers and raises no error.
     */
    public boolean hasAttributes() {
        return attributes != null && !attributes.isEmpty();
    }

    public RiderMap getRiders() {
        return riders;
    }

    public boolean hasRiders() {
        return riders != null && !riders.isEmpty();
    }
}
