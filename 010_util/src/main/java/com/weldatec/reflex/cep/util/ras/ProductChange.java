/*
 * Immutable request body that pairs a new product selection with the risk assessment it applies
 * to. Jackson builds it through the annotated constructor and serializes the public final fields,
 * whose descriptions document the JSON schema. Equality and hashing use both fields, and nulls are
 * allowed.
 */
package com.weldatec.reflex.cep.util.ras;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.ProductData;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;

import java.util.Map;
import java.util.Objects;

public final class ProductChange {

    /**
     * Shared instance whose two fields are null; equals treats any other ProductChange with two
     * null fields as equal to it.
     */
    public static final ProductChange EMPTY = new ProductChange(null, null);

    @JsonPropertyDescription("The new product selection for the risk assessment. This is the same format as for the products contained in a provided data block.")
    public final Map<String, ProductData> products;

    @JsonPropertyDescription("The assessment data that the new product selection is to be applied to.")
    public final RiskAssessment riskAssessment;

    public ProductChange(@JsonProperty("products") Map<String, ProductData> products, @JsonProperty("riskAssessment") RiskAssessment riskAssessment) {
        this.products = products;
        this.riskAssessment = riskAssessment;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("products", products)
                .add("riskAssessment", riskAssessment)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof; because the class is final, the two
        // checks agree.
        if (o == null || getClass() != o.getClass()) return false;
        ProductChange that = (ProductChange) o;
        return Objects.equals(products, that.products) &&
                Objects.equals(riskAssessment, that.riskAssessment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(products, riskAssessment);
    }
}
