/*
 * Models a product for the REST layer with its riders, covered risk type, default language and
 * available languages, on top of AbstractProduct's ID, caption and constraints. Factory builds one
 * from a ProductType for a requested Language: it picks the caption translation that best matches
 * that language, attaches ProductConstraints only when any limit is set, and turns mandatory and
 * then optional rider names into Rider objects via a map of rider ProductTypes. Getters return
 * read-only views or filtered copies of the rider and language lists.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Product extends AbstractProduct {

   public static Factory from(ProductType rasProduct, Language rasLanguage) {
      return new Factory(rasProduct, rasLanguage);
   }

   @JsonPropertyDescription("A list of riders of the product.")
   @JsonProperty("riders")
   private final List<Rider> riders;

   @JsonPropertyDescription("The type of risk covered by this product.")
   @JsonProperty("typeOfRiskCovered")
   private String typeOfRiskCovered;

   @JsonPropertyDescription("The default lanaguage of the product.")
   @JsonProperty("defaultLanguage")
   private String defaultLanguage;

   @JsonPropertyDescription("A list of languages of the product.")
   @JsonProperty("languages")
   private final List<String> languages;

   /**
    * The languages are copied into this product's own list, so later changes to the argument do
    * not show here; a null list leaves it empty.
    */
   private Product(String id, String caption, String typeOfRiskCovered, String defaultLanguage, List<String> languages) {
      super();
      this.riders = new ArrayList<>();
      this.languages = new ArrayList<>();
      this.id = id;
      this.caption = caption;
      this.typeOfRiskCovered = typeOfRiskCovered;
      this.defaultLanguage = defaultLanguage;
      if (languages != null) {
         this.languages.addAll(languages);
      }
   }

   public Product(String id, String caption) {
      this(id, caption, null, null, null);
   }

   /**
    * Only exists for deserialization purposes of the REST API and is not supposed to be used in the application logic.
    */
   private Product() {
      languages = new ArrayList<>();
      riders = new ArrayList<>();
   }

   public List<Rider> getRiders() {
      return Collections.unmodifiableList(riders);
   }

   /**
    * Filters by Rider.isMandatory on each call, keeping the order in which riders were added, and
    * returns a new read-only list.
    */
   public List<Rider> getMandatoryRiders() {
      List<Rider> mandatoryRiders = new ArrayList<>();

      for (Rider rider : riders) {
         if (rider.isMandatory()) {
            mandatoryRiders.add(rider);
         }
      }

      return Collections.unmodifiableList(mandatoryRiders);
   }

   /**
    * Complement of getMandatoryRiders: between them the two lists hold each stored rider exactly
    * once.
    */
   public List<Rider> getOptionalRiders() {
      List<Rider> optionalRiders = new ArrayList<>();

      for (Rider rider : riders) {
         if (!rider.isMandatory()) {
            optionalRiders.add(rider);
         }
      }

      return Collections.unmodifiableList(optionalRiders);
   }

   public List<String> getLanguages() {
      return Collections.unmodifiableList(languages);
   }

   /**
    * Linear search returning the first rider whose ID equals riderId, or null when riderId is null
    * or nothing matches.
    */
   public Rider getRider(String riderId) {
      if (riderId == null) {
         return null;
      }

      for (Rider rider : riders) {
         if (riderId.equals(rider.getId())) {
            return rider;
         }
      }

      return null;
   }

   /**
    * No duplicate or null check; returns this for chaining.
    */
   public Product addRider(Rider rider) {
      riders.add(rider);
      return this;
   }

   public Product addRiders(List<Rider> riders) {
      if (riders != null) {
         this.riders.addAll(riders);
      }
      return this;
   }

   public Product removeRiders() {
      riders.clear();
      return this;
   }

   public String getTypeOfRiskCovered() {
      return typeOfRiskCovered;
   }

   public Product setTypeOfRiskCovered(String typeOfRiskCovered) {
      this.typeOfRiskCovered = typeOfRiskCovered;
      return this;
   }

   public String getDefaultLanguage() {
      return defaultLanguage;
   }

   public Product setDefaultLanguage(String defaultLanguage) {
      this.defaultLanguage = defaultLanguage;
      return this;
   }

   /**
    * rasRiders stays null until availableRiders receives a non-null map, and while it is null
    * create adds no riders at all.
    */
   public static final class Factory {

      private final ProductType rasProduct;
      private final Language rasLanguage;
      private Map<String, ProductType> rasRiders;

      private Factory(ProductType rasProduct, Language rasLanguage) {
         this.rasProduct = rasProduct;
         this.rasLanguage = rasLanguage;
      }

      /**
       * A null map is ignored, keeping any map set earlier.
       */
      public Factory availableRiders(Map<String, ProductType> rasRiders) {
         if (rasRiders != null) {
            this.rasRiders = rasRiders;
         }
         return this;
      }

      public Product create() {
         List<String> availableLanguages = new ArrayList<>();
         for (Language availableLanguage : rasProduct.getAvailableLanguages()) {
            availableLanguages.add(availableLanguage.toString());
         }
         String defaultLanguage = this.rasProduct.getDefaultLanguage().toString();

         Product product = new Product(
               this.rasProduct.getProductTypeId(),
               inferCaption(this.rasProduct.getNameTranslations(), this.rasProduct.getDefaultName()),
               this.rasProduct.getTypeOfRiskCovered(),
               defaultLanguage,
               availableLanguages
         );

         // A product whose type declares no limits gets no constraints object rather than an empty
         // one.
         ProductConstraints productConstraints = ProductConstraints.from(this.rasProduct).create();
         if (productConstraints.isAtLeastOneConstraintSet()) {
            product.setProductConstraints(productConstraints);
         }

         // Mandatory riders are added before optional ones, so getRiders lists them in that order.
         associateRiders(product, this.rasProduct.getMandatoryRiders(), RiderType.MANDATORY_RIDER);
         associateRiders(product, this.rasProduct.getOptionalRiders(), RiderType.OPTIONAL_RIDER);

         return product;
      }

      /**
       * Tries the requested language from most to least specific: with variant and dialect, then
       * with variant only, then the bare language ID, returning the first translation found and
       * otherwise the default name. For example, a request with variant and dialect set, where
       * only a bare-language translation exists, matches on the third candidate.
       */
      private String inferCaption(Map<Language, String> rasProductTranslations, String defaultCaption) {
         Language[] rasLanguageCandidates = {
               new Language(
                     this.rasLanguage.getLanguageId(),
                     this.rasLanguage.getVariantId().orNull(),
                     this.rasLanguage.getDialectId().orNull()
               ),
               new Language(
                     this.rasLanguage.getLanguageId(),
                     this.rasLanguage.getVariantId().orNull()
               ),
               new Language(
                     this.rasLanguage.getLanguageId()
               )
         };

         for (Language rasLanguageCandidate : rasLanguageCandidates) {
            if (rasProductTranslations.containsKey(rasLanguageCandidate)) {
               return rasProductTranslations.get(rasLanguageCandidate);
            }
         }

         return defaultCaption;
      }

      /**
       * The names are copied into a LinkedHashSet in their iteration order, and each is looked up
       * in rasRiders and converted with the given rider type; a name missing from the map passes
       * null to Rider.from.
       */
      private void associateRiders(Product product, Set<String> allRidersNames, RiderType riderType) {
         Set<String> riderNames = new LinkedHashSet<>();
         riderNames.addAll(allRidersNames);

         if (riderNames.size() > 0) {
            for (String riderName : riderNames) {
               if (rasRiders != null) {
                  ProductType riderProductType = rasRiders.get(riderName);
                  Rider rider = Rider.from(riderProductType, rasLanguage, riderType).create();
                  product.addRider(rider);
               }
            }
         }
      }

   }

}
