/*
 * Labeled identifiable result type, used as a TypeOfRiskCovered default result; a missing id or
 * label becomes an empty string.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

public class ResultType extends AbstractLabeledIdentifiable {

  public ResultType() {
    this("", "");
  }

  public ResultType(final String id) {
    this(id, "");
  }

  public ResultType(final String id, final String label) {
    super(id, label);
  }

}
