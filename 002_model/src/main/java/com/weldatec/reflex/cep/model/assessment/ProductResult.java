/*
 * Holds the result data for one product as an immutable value: a product id, plus any JSON fields
 * this model does not name, which the base container keeps in its raw map. withId produces a
 * changed copy, and equality, hashing and text output all cover both the id and the raw fields.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.Objects;

/**
 * The results data for one product.
 */
public final class ProductResult extends RawFieldsContainer<ProductResult> {
    @JsonPropertyDescription(value = "The ID of the product for which this result was created.")
    public final String id;

    /**
     * Shared blank instance. Its null raw argument makes the base class create an empty map, so
     * EMPTY.getRaw() is empty rather than null.
     */
    public static final ProductResult EMPTY = new ProductResult(null, null);

    public ProductResult(@JsonProperty("id") final String id,
                         @JsonProperty("__raw") final Map<String, Object> raw) {
        super(raw);
        this.id = id;
    }

    public final ProductResult withId(final String id) {
        return new ProductResult(id, raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if ((o == null) || (getClass() != o.getClass())) { return false; }
        final ProductResult that = (ProductResult) o;
        return Objects.equals(id, that.id) &&
               Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("raw", raw)
                          .toString();
    }
}
