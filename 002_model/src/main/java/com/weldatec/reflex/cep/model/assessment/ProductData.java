/*
 * Carries a product's rider data as a map of RiderData keyed by string, with every other product
 * property kept in the raw map under "__raw". It is immutable: withRiders returns a new copy, and
 * equals and hashCode compare both the riders map and raw.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

@ApiModel(description = "Model for a product. "
        + "The full specification with all available fields is available in the RMW Media-Types / Provided Products documentation.")
public final class ProductData extends RawFieldsContainer<ProductData> {

    /**
     * Stored as passed in, with no copy; null in EMPTY and whenever the JSON has no riders
     * property.
     */
    @JsonPropertyDescription
    public final Map<String, RiderData> riders;

    /**
     * Null riders and null raw; a starting point for withRiders.
     */
    public static final ProductData EMPTY = new ProductData(null, null);

    public ProductData(@JsonProperty("riders") final Map<String, RiderData> riders,
                       @JsonProperty("__raw") final Map<String, Object> unrecognizedFields) {
        super(unrecognizedFields);
        this.riders = riders;
    }

    /**
     * Shares this instance's raw map with the copy.
     */
    public ProductData withRiders(final Map<String, RiderData> riders) {
        return new ProductData(riders, this.raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ProductData that = (ProductData) o;
        // Map equality ignores the order of entries, so the same riders in any order count as
        // equal.
        return Objects.equals(this.riders, that.riders)
                && Objects.equals(this.raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.riders, this.raw);
    }
}
