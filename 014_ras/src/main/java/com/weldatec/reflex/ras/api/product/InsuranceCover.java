/*
 * Mutable model of an insurance cover: a labeled identifiable with a type of risk covered, a
 * replaceable list of flex rules and a fixed list of attribute instances. Both collections are
 * returned by reference, so callers fill them through the getters.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

import java.util.ArrayList;
import java.util.Collection;

public class InsuranceCover extends AbstractLabeledIdentifiable implements AttributeSupport, FlexRuleSupport {


  private TypeOfRiskCovered typeOfRiskCovered;

  /**
   * Unlike InsuranceProduct, the setter below stores a null argument as given, after which
   * getFlexRules returns null.
   */
  private Collection<FlexRule> flexRules = new ArrayList<>();

  /**
   * Final and never replaced; attributes are added through the list that getAttributes returns.
   */
  private final Collection<AssessmentVariableInstance<?>> attributes = new ArrayList<>();


  public InsuranceCover() {
    this("", "");
  }

  public InsuranceCover(final String id) {
    this(id, "");
  }

  public InsuranceCover(final String id, final String label) {
    super(id, label);
  }

  /**
   * @return the typeOfRiskCovered
   */
  public TypeOfRiskCovered getTypeOfRiskCovered() {
    return this.typeOfRiskCovered;
  }

  /**
   * @param typeOfRiskCovered the typeOfRiskCovered to set
   */
  public void setTypeOfRiskCovered(final TypeOfRiskCovered typeOfRiskCovered) {
    this.typeOfRiskCovered = typeOfRiskCovered;
  }

  /**
   * @return the flexRules
   */
  @Override
public Collection<FlexRule> getFlexRules() {
    return this.flexRules;
  }

  public void setFlexRules(final Collection<FlexRule> flexRules) {
    this.flexRules = flexRules;
  }

  @Override
  public Collection<AssessmentVariableInstance<?>> getAttributes() {
    return this.attributes;
  }
}
