/*
 * Wraps a single map from string keys to ProductData, used as an update to an existing risk
 * assessment. The annotated constructor is the only way to build it, and equality, hashing and
 * toString all rest on that one map.
 */
package com.weldatec.reflex.cep.model.integration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.ProductData;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

@ApiModel(description = "An update that should be applied to an " +
        "existing riskAssessment.")
public final class RiskAssessmentUpdate {

    @JsonPropertyDescription(
            "A new product selection."
    )
    public final Map<String, ProductData> productSelection;

    public RiskAssessmentUpdate(
            @JsonProperty(value = "productSelection", required = true) final Map<String, ProductData> productSelection) {
        // The map is stored as passed. Later changes by the caller show through here and change
        // the results of equals and hashCode.
        this.productSelection = productSelection;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RiskAssessmentUpdate that = (RiskAssessmentUpdate) o;
        // Map equality compares key-value pairs regardless of iteration order and uses
        // ProductData.equals for the values.
        return Objects.equals(this.productSelection, that.productSelection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.productSelection);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("productSelection", this.productSelection);
        return toStringHelper.toString();
    }
}
