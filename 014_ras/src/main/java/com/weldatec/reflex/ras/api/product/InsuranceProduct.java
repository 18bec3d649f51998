/*
 * Mutable model of an insurance product that may itself be a rider, holding covers, flex rules,
 * attribute instances, question scenarios, riders and languages. Most collections are final lists
 * returned by reference and filled by callers through the getters; covers and flex rules can also
 * be replaced by setters that turn null into an empty list. findAttribute looks up one attribute
 * instance by variable id and runtime type.
 */
package com.weldatec.reflex.ras.api.product;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class InsuranceProduct extends AbstractLabeledIdentifiable implements AttributeSupport,
    FlexRuleSupport {


  private Collection<InsuranceCover> insuredCovers = new ArrayList<>();

  private Collection<FlexRule> flexRules = new ArrayList<>();

  private final Collection<AssessmentVariableInstance<?>> attributes = new ArrayList<>();

  private final Collection<QuestionScenario> questionScenarios = new ArrayList<>();

  private final Collection<Rider> riders = new ArrayList<>();

  private final Collection<Language> availableLanguages = new ArrayList<>();

  private Language defaultLanguage;

  private boolean rider;

  public InsuranceProduct() {
    // Without a language argument the default language stays null, and the three-argument
    // constructor always sets rider to false.
    this("", "", null);
  }

  public InsuranceProduct(final String productId) {
    this(productId, "", null);
  }

  public InsuranceProduct(final String productId, final String label, final Language defaultLanguage) {
    super(productId, label);
    this.defaultLanguage = defaultLanguage;
    this.rider = false;
  }

  public InsuranceProduct(final String productId, final String label, final Language defaultLanguage, final boolean isRider) {
    super(productId, label);
    this.defaultLanguage = defaultLanguage;
    this.rider = isRider;
  }

  /**
   * Returns the first attribute, in list order, whose class is the given type or a subtype and
   * whose variable id equals id, cast to that type; the Guava Optional is absent if none matches.
   * If an instance of S, a subclass of T, is stored under "x", findAttribute("x", T.class) finds
   * it, but a type unrelated to S does not.
   */
  public <T extends AssessmentVariableInstance<?>> Optional<T> findAttribute(final String id, final Class<T> clazz) {
    return Iterables.tryFind(this.attributes, withIdAndClass(id, clazz)).transform(clazz::cast);
  }

  private Predicate<AssessmentVariableInstance<?>> withIdAndClass(final String id, final Class<?> clazz) {
    // The type test runs first and equals is called on the stored variable id, so an instance of
    // matching type whose getVariableId returns null throws NullPointerException.
    return variable -> clazz.isAssignableFrom(variable.getClass()) && variable.getVariableId().equals(id);
  }

  /**
   * @return the insuredCovers
   */
  public Collection<InsuranceCover> getInsuredCovers() {
    return this.insuredCovers;
  }

  /**
   * @param insuredCovers the insuredCovers to set
   */
  public void setInsuredCovers(final Collection<InsuranceCover> insuredCovers) {
    // A null argument becomes Collections.emptyList(), which is immutable, so adding covers
    // afterwards through getInsuredCovers throws UnsupportedOperationException.
    this.insuredCovers = insuredCovers != null ? insuredCovers : Collections.<InsuranceCover>emptyList();
  }

  /**
   * @return the flexRules
   */
  @Override
public Collection<FlexRule> getFlexRules() {
    return this.flexRules;
  }

  /**
   * @param flexRules the flexRules to set
   */
  public void setFlexRules(final Collection<FlexRule> flexRules) {
    // Same null handling as setInsuredCovers: the empty replacement list does not accept
    // additions.
    this.flexRules = flexRules != null ? flexRules : Collections.<FlexRule>emptyList();
  }



  /* (non-Javadoc)
   * @see com.weldatec.reflex.ras.api.product.AttributeSupport#getAttributes()
   */
  @Override
  public Collection<AssessmentVariableInstance<?>> getAttributes() {
    return this.attributes;
  }




  /**
   * @return the questionScenarios
   */
  public Collection<QuestionScenario> getQuestionScenarios() {
    // There is no setter, so scenarios are added to this list directly.
    return this.questionScenarios;
  }

  /**
   * @return the riders
   */
  public Collection<Rider> getRiders() {
    return this.riders;
  }

  /**
   * @return the availableLanguages
   */
  public Collection<Language> getAvailableLanguages() {
    return this.availableLanguages;
  }

  /**
   * @return the defaultLanguage
   */
  public Language getDefaultLanguage() {
    return this.defaultLanguage;
  }

  /**
   * @param defaultLanguage the defaultLanguage to set
   */
  public void setDefaultLanguage(final Language defaultLanguage) {
    this.defaultLanguage = defaultLanguage;
  }

  /**
   * @return the rider
   */
  public boolean isRider() {
    return this.rider;
  }

  /**
   * @param rider the rider to set
   */
  public void setRider(final boolean rider) {
    this.rider = rider;
  }

}
