/*
 * Labeled identifiable flex rule; shorter constructors fill a missing id or label with an empty
 * string.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

public class FlexRule extends AbstractLabeledIdentifiable {

  public FlexRule() {
    this("", "");
  }

  public FlexRule(final String id) {
    this(id, "");
  }

  public FlexRule(final String id, final String label) {
    super(id, label);
  }
}
