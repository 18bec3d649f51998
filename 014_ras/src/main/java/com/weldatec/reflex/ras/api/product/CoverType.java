/*
 * Read-only view of a cover type: its id, the risk type it covers, and a default name with
 * per-language translations.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Map;

public interface CoverType {

  String getCoverTypeId();

  String getTypeOfRiskCovered();

  String getDefaultName();

  Map<Language, String> getNameTranslations();

}
