/*
 * Labeled identifiable question scenario; constructors lacking an id or label pass empty strings,
 * and InsuranceProduct keeps a list of these.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

public class QuestionScenario extends AbstractLabeledIdentifiable {

  public QuestionScenario() {
    this("", "");
  }

  public QuestionScenario(final String id) {
    this(id, "");
  }

  public QuestionScenario(final String id, final String label) {
    super(id, label);
  }
}
