/*
 * Request body that pairs a product map with a risk assessment, built by Jackson through the
 * annotated constructor. Both fields are final and marked @Required, but only the risk assessment
 * is @Valid, so bean validation cascades into it and not into the product map.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.rest.common.validation.constraint.Required;
import com.weldatec.reflex.ras.rest.model.provided.ProductMap;

import javax.validation.Valid;

public final class ProductChange extends AbstractMetadataContainingModelObject {

   @JsonProperty("products")
   @Required
   private final ProductMap products;

   @Required
   @Valid
   @JsonProperty("riskAssessment")
   private final RiskAssessment riskAssessment;

   @JsonCreator
   public ProductChange(@JsonProperty("products") ProductMap products, @JsonProperty("riskAssessment") RiskAssessment riskAssessment) {
      this.products = products;
      this.riskAssessment = riskAssessment;
   }

   public ProductMap getProducts() {
      return products;
   }

   public RiskAssessment getRiskAssessment() {
      return riskAssessment;
   }

}
