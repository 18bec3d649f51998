/*
 * Base for objects that have an id plus a display label and help text, which serve as the
 * TranslationSupport getters. The id goes to BasicIdentifiable, and label and help text stay
 * mutable after construction.
 */
package com.weldatec.reflex.ras.api.common;

import com.google.common.base.Preconditions;

public abstract class AbstractLabeledIdentifiable extends BasicIdentifiable implements TranslationSupport {

  private String label;
  private String helpText;

  protected AbstractLabeledIdentifiable(final String id, final String label) {
    super(id);
    this.label = Preconditions.checkNotNull(label, "The argument 'label' must not be null.");
  }

  /**
   * Leaves the label null, unlike the two-argument constructor, which rejects a null label with a
   * NullPointerException.
   */
  public AbstractLabeledIdentifiable(final String id) {
    super(id);
  }

  @Override
public String getLabel() {
    return this.label;
  }

  public void setLabel(final String newlabel) {
    this.label = newlabel;
  }

  @Override
public String getHelpText() {
    return this.helpText;
  }

  /**
   * @param helpText the helpText to set
   */
  public void setHelpText(final String helpText) {
    this.helpText = helpText;
  }

}
