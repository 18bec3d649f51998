package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Map;

/**
 * Represents an insurance rider.
 */
public class Rider extends AbstractProduct {

  /**
   * Empty Ctor used by Jackson.
   */
  @SuppressWarnings("unused")
  private Rider() {
  }

  /**
   * Riders built without an explicit type are optional, meaning not mandatory.
   */
  public Rider(String id, String caption) {
    this(id, caption, RiderType.OPTIONAL_RIDER);
  }

  /**
   * Only the boolean flag from the type is stored, so the RiderType itself cannot be recovered
   * from a Rider.
   */
  public Rider(String id, String caption, RiderType riderType) {
    this.id = id;
    this.caption = caption;
    this.mandatory = riderType.value();
  }

  public boolean isMandatory() {
    return mandatory;
  }

  /**
   * Whether this rider is mandatory.
   */
  @JsonProperty("mandatory")
  @JsonPropertyDescription("Marks rider to be mandatory if set.")
  @SuppressWarnings("unused")
  private boolean mandatory;

  /**
   * Prepares an instance of type {@linkplain Rider} before {@linkplain Factory#create()} method creates new instance.
   * Provides optional means of adding additional information before creating new instance.
   *
   * @param rasRider   Input for preparing the {@linkplain Rider} before {@linkplain Factory#create()} method
   *                   creates new instance.
   * @param rasLanguage Language used for translating information.
   */
  public static Factory from(ProductType rasRider, Language rasLanguage) {
    // Riders built without an explicit type are optional.
    return new Factory(rasRider, rasLanguage, RiderType.OPTIONAL_RIDER);
  }

  /**
   * Prepares an instance of type {@linkplain Rider} before {@linkplain Factory#create()} method creates new instance.
   * Provides optional means of adding additional information before creating new instance.
   *
   * @param rasRider    Input for preparing the {@linkplain Rider} before {@linkplain Factory#create()} method
   *                    creates new instance.
   * @param rasLanguage Language used for translating information.
   * @param rasRiderType Rider type of the created {@linkplain Rider}.
   */
  public static Factory from(ProductType rasRider, Language rasLanguage, RiderType rasRiderType) {
    return new Factory(rasRider, rasLanguage, rasRiderType);
  }

  /**
   * Translates a {@linkplain ProductType} into a {@linkplain Rider}. If no translation attribute exist, the
   * default product name is used (see {@link ProductType#getDefaultName()}).
   */
  public static final class Factory {

    private final ProductType rasRider;

    private final Language rasLanguage;

    private RiderType rasRiderType;

    private Factory(ProductType rasRider, Language rasLanguage, RiderType rasRiderType) {
      this.rasRider = rasRider;
      this.rasLanguage = rasLanguage;
      this.rasRiderType = rasRiderType;
    }

    public Rider create() {
      Rider rider = new Rider(this.rasRider.getProductTypeId(), inferCaption(this.rasRider.getNameTranslations(),
          this.rasRider.getDefaultName()), rasRiderType);
      // Constraints are attached only when at least one is set, so riders without constraints keep
      // that property unset.
      ProductConstraints productConstraints = ProductConstraints.from(this.rasRider)
          .create();
      if (productConstraints.isAtLeastOneConstraintSet()) {
        rider.setProductConstraints(productConstraints);
      }
      return rider;
    }

    private String inferCaption(
        Map<Language, String> rasRiderTranslations,
        String defaultCaption) {
      // Candidates run from most to least specific: language with variant and dialect, then
      // language with variant, then the bare language. The first one found in the translations
      // wins.
      Language[] rasLanguageCandidates = new Language[]{
          new Language(
              this.rasLanguage.getLanguageId(),
              this.rasLanguage.getVariantId().orNull(),
              this.rasLanguage.getDialectId().orNull()),
          new Language(
              this.rasLanguage.getLanguageId(),
              this.rasLanguage.getVariantId().orNull()),
          new Language(this.rasLanguage.getLanguageId())
      };
      for (Language rasLanguageCandidate : rasLanguageCandidates) {
        if (rasRiderTranslations.containsKey(rasLanguageCandidate)) {
          return rasRiderTranslations.get(rasLanguageCandidate);
        }
      }
      // The default name is used when none of the three candidates has a translation.
      return defaultCaption;
    }
  }
}
