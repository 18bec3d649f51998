/*
 * Holds optional age, duration and insured-sum limits of a product, each null when the product
 * declares none, and serializes the non-empty ones from its fields through Jackson. Factory reads
 * the eight matching slots from a ProductType, narrowing integer slots to int and taking float
 * slots' numbers as they are, and skips each null slot. isAtLeastOneConstraintSet lets callers
 * such as Product's factory drop an object that carries no limit at all.
 */
package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.api.product.cdi.data.FloatSlot;
import com.weldatec.reflex.ras.api.product.cdi.data.IntegerSlot;

import java.math.BigDecimal;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
   getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE,
   setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE
)
@JsonInclude(NON_EMPTY)
public class ProductConstraints extends AbstractMetadataContainingModelObject {

   /**
    * Each limit uses a wrapper type so that null means no limit, which is distinct from a limit of
    * zero.
    */
   @JsonPropertyDescription("The minimum age.")
   @JsonProperty("minimumAge")
   private Integer minimumAge;
   @JsonPropertyDescription("The maximum age.")
   @JsonProperty("maximumAge")
   private Integer maximumAge;
   @JsonPropertyDescription("The minimum age at expiration.")
   @JsonProperty("minimumAgeAtExpiration")
   private Integer minimumAgeAtExpiration;
   @JsonPropertyDescription("The maximum age at expiration.")
   @JsonProperty("maximumAgeAtExpiration")
   private Integer maximumAgeAtExpiration;
   @JsonPropertyDescription("The minimal duration.")
   @JsonProperty("minDuration")
   private Integer minimumDuration;
   @JsonPropertyDescription("The maximal duration.")
   @JsonProperty("maxDuration")
   private Integer maximumDuration;
   /**
    * BigDecimal keeps the insured sums exact, with no floating-point rounding.
    */
   @JsonPropertyDescription("The insured minimal sum.")
   @JsonProperty("minSumInsured")
   private BigDecimal minimumInsuredSum;
   @JsonPropertyDescription("The insured maximal sum.")
   @JsonProperty("maxSumInsured")
   private BigDecimal maximumInsuredSum;

   /**
    * Leaves every limit null; the factory fills only the ones the product type declares.
    */
   public ProductConstraints() {
   }

   public Integer getMinimumAge() {
      return minimumAge;
   }

   public void setMinimumAge(Integer minimumAge) {
      this.minimumAge = minimumAge;
   }

   public Integer getMaximumAge() {
      return maximumAge;
   }

   public void setMaximumAge(Integer maximumAge) {
      this.maximumAge = maximumAge;
   }

   public Integer getMinimumAgeAtExpiration() {
      return minimumAgeAtExpiration;
   }

   public void setMinimumAgeAtExpiration(Integer minimumAgeAtExpiration) {
      this.minimumAgeAtExpiration = minimumAgeAtExpiration;
   }

   public Integer getMaximumAgeAtExpiration() {
      return maximumAgeAtExpiration;
   }

   public void setMaximumAgeAtExpiration(Integer maximumAgeAtExpiration) {
      this.maximumAgeAtExpiration = maximumAgeAtExpiration;
   }

   public Integer getMinimumDuration() {
      return minimumDuration;
   }

   public void setMinimumDuration(Integer minimumDuration) {
      this.minimumDuration = minimumDuration;
   }

   public Integer getMaximumDuration() {
      return maximumDuration;
   }

   public void setMaximumDuration(Integer maximumDuration) {
      this.maximumDuration = maximumDuration;
   }

   public BigDecimal getMinimumInsuredSum() {
      return minimumInsuredSum;
   }

   public void setMinimumInsuredSum(BigDecimal minimumInsuredSum) {
      this.minimumInsuredSum = minimumInsuredSum;
   }

   public BigDecimal getMaximumInsuredSum() {
      return maximumInsuredSum;
   }

   public void setMaximumInsuredSum(BigDecimal maximumInsuredSum) {
      this.maximumInsuredSum = maximumInsuredSum;
   }

   /**
    * True as soon as any of the eight fields is non-null; a limit of zero counts as set.
    */
   public boolean isAtLeastOneConstraintSet() {
      boolean atLeastOneConstraintSet = minimumAge != null ||
         maximumAge != null ||
         minimumAgeAtExpiration != null ||
         maximumAgeAtExpiration != null ||
         minimumDuration != null ||
         maximumDuration != null ||
         minimumInsuredSum != null ||
         maximumInsuredSum != null;

      return atLeastOneConstraintSet;
   }

   public static Factory from(ProductType productType) {
      return new Factory(productType);
   }

   /**
    * Reads from one ProductType per instance; each create call builds a new constraints object.
    */
   public static final class Factory {

      private final ProductType productType;

      private Factory(ProductType productType) {
         this.productType = productType;
      }

      public ProductConstraints create() {
         ProductConstraints productConstraints = new ProductConstraints();

         // A null slot leaves the limit unset; a present slot's number is narrowed to int with
         // intValue.
         IntegerSlot minimalAge = productType.getMinAge();
         if (minimalAge != null) {
            productConstraints.setMinimumAge(minimalAge.getNumber().intValue());
         }

         IntegerSlot maximalAge = productType.getMaxAge();
         if (maximalAge != null) {
            productConstraints.setMaximumAge(maximalAge.getNumber().intValue());
         }

         IntegerSlot minimumAgeAtExpiration = productType.getMinAgeAtExpiration();
         if (minimumAgeAtExpiration != null) {
            productConstraints.setMinimumAgeAtExpiration(minimumAgeAtExpiration.getNumber().intValue());
         }

         IntegerSlot maximumAgeAtExpiration = productType.getMaxAgeAtExpiration();
         if (maximumAgeAtExpiration != null) {
            productConstraints.setMaximumAgeAtExpiration(maximumAgeAtExpiration.getNumber().intValue());
         }

         IntegerSlot minimumDuration = productType.getMinDuration();
         if (minimumDuration != null) {
            productConstraints.setMinimumDuration(minimumDuration.getNumber().intValue());
         }

         IntegerSlot maximalDuration = productType.getMaxDuration();
         if (maximalDuration != null) {
            productConstraints.setMaximumDuration(maximalDuration.getNumber().intValue());
         }

         // Insured sums keep the slot's number without narrowing, since those fields are
         // BigDecimal.
         FloatSlot minimumInsuredSum = productType.getMinInsuredSum();
         if (minimumInsuredSum != null) {
            productConstraints.setMinimumInsuredSum(minimumInsuredSum.getNumber());
         }

         FloatSlot maximalInsuredSum = productType.getMaxInsuredSum();
         if (maximalInsuredSum != null) {
            productConstraints.setMaximumInsuredSum(maximalInsuredSum.getNumber());
         }

         // The result may have no limit set at all; callers check isAtLeastOneConstraintSet before
         // using it.
         return productConstraints;
      }

   }

}
