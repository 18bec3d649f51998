/*
 * Labeled identifiable type of covered risk, created with an empty label and linked to a default
 * ResultType.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

public class TypeOfRiskCovered extends AbstractLabeledIdentifiable {

  /**
   * Null until setDefaultResult is called, since neither constructor sets it.
   */
  private ResultType defaultResult;

  public TypeOfRiskCovered(final String id) {
    super(id, "");
  }

  public TypeOfRiskCovered() {
    super("", "");
  }

  /**
   * @return the defaultResult
   */
  public ResultType getDefaultResult() {
    return this.defaultResult;
  }

  /**
   * @param resultType the defaultResult to set
   */
  public void setDefaultResult(final ResultType resultType) {
    this.defaultResult = resultType;
  }
}
