/*
 * Read-only view of a product type: age, insured-sum and duration limits held as integer or float
 * slots, included covers and risk types, mandatory and optional riders, allowed motives, required
 * fields, question scenarios and language settings.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.product.cdi.data.FloatSlot;
import com.weldatec.reflex.ras.api.product.cdi.data.IntegerSlot;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ProductType {

  String getProductTypeId();

  boolean isRider();

  boolean isMainCover();

  IntegerSlot getMinAgeAtExpiration();

  IntegerSlot getMaxAgeAtExpiration();

  FloatSlot getMinInsuredSum();

  FloatSlot getMaxInsuredSum();

  IntegerSlot getMinDuration();

  IntegerSlot getMaxDuration();

  Collection<String> getQuestionScenarios();

  /**
   * Single-value form kept as deprecated; getTypesOfRiskCovered returns the collection form.
   */
  @Deprecated
  String getTypeOfRiskCovered();

  Collection<String> getTypesOfRiskCovered();

  Collection<CoverType> getCoversIncluded();

  Set<String> getMandatoryRiders();

  Set<String> getOptionalRiders();

  String getDefaultName();

  Map<Language, String> getNameTranslations();

  IntegerSlot getMinAge();

  IntegerSlot getMaxAge();

  Set<String> getAllowedMotives();

  Set<String> getRequiredFields();

  Set<Language> getAvailableLanguages();

  Language getDefaultLanguage();

  String getDefaultQuestionScenario();

}
