/*
 * Carries the outcome of a risk assessment as a list of per-product results plus any extra JSON
 * properties under "__raw". The class is immutable; withProducts returns a new copy, and equality,
 * hashing and toString all cover both fields.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Data model for the assessment results. */
@ApiModel(description = "Results for an RiskAssessment")
public final class AssessmentResults extends RawFieldsContainer<AssessmentResults> {

    /**
     * Stored as passed in and may be null, as in EMPTY; the list is not copied.
     */
    @JsonPropertyDescription("The results for the insurance products for which a risk assessment was requested.")
    public final List<ProductResult> products;

    /**
     * Null products and null raw; a starting point for withProducts.
     */
    public static final AssessmentResults EMPTY = new AssessmentResults(null, null);

    public AssessmentResults(
            @JsonProperty("products") final List<ProductResult> products,
            @JsonProperty("__raw") final Map<String, Object> raw) {
        super(raw);
        this.products = products;
    }

    /**
     * Shares this instance's raw map with the copy.
     */
    public AssessmentResults withProducts(final List<ProductResult> products) {
        return new AssessmentResults(products, this.raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final AssessmentResults that = (AssessmentResults) o;
        // List equality is order-sensitive, so the same results in a different order are not
        // equal.
        return Objects.equals(this.products, that.products)
                && Objects.equals(this.raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.products, this.raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("products", this.products)
                .add("raw", this.raw)
                .toString();
    }
}
