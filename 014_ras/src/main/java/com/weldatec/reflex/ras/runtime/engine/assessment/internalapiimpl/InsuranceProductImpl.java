/*
 * Models one insurance product during an assessment. It owns a result graph, a list of covers, a
 * list of rider products and a set of messages, and it can clear all results down the whole
 * product tree. Riders are themselves products: addRider links each one back to this product as
 * its parent, and deleteResults walks the same tree from the top. Cover lookups match on the name
 * of each cover's type of risk covered, and rider lookups match on the rider's name. Labels and
 * translation placeholders are produced on each call from the product descriptor, in the language
 * fixed at construction.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.ResultGraphImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InsuranceProductImpl extends AbstractNamedInternalApiObject implements InsuranceProduct {

  /**
   * Created empty for each product; deleteResults resets it before recursing into riders and
   * covers.
   */
  private final ResultGraph resultGraph;
  private final List<InsuranceCover> insuranceCovers;
  private final List<InsuranceProduct> riders;
  private final Set<Message> messages = new HashSet<>();
  /**
   * Not final: setFlexRuleIds replaces the whole list, and getFlexRuleIds hands out whichever list
   * is current, so callers see it and can change it directly.
   */
  private List<String> flexRuleIds;
  private final String selectedQuestionScenario;
  /**
   * Absent for a top-level product and set only through addRider on the parent; it is part of
   * hashCode and equals.
   */
  private Optional<InsuranceProduct> parent = Optional.absent();
  private final String language;

  private final InsuranceProductDescriptor insuranceProductDescriptor;

  /**
   * Stays null until assignAggregatedResult is called, and hasAggregatedResult reports exactly
   * that.
   */
  private AggregatedResult aggregatedResult;

  public InsuranceProductImpl(String name, String selectedQuestionScenario,
      InsuranceProductDescriptor insuranceProductDescriptor, String language) {
    super(name);
    this.insuranceProductDescriptor = insuranceProductDescriptor;
    this.language = language;
    this.resultGraph = new ResultGraphImpl();
    this.insuranceCovers = new ArrayList<>();
    this.flexRuleIds = new ArrayList<>();
    this.riders = new ArrayList<>();
    this.selectedQuestionScenario = selectedQuestionScenario;
  }

  @Override
  public String getId() {
    // Type-prefixed id: a product named Life gives InsuranceProduct_Life, while getScopedId
    // returns the bare name.
    return "InsuranceProduct_" + getName();
  }

  @Override
  public ResultGraph getResultGraph() {
    return resultGraph;
  }

  @Override
  public void resetResultGraph() {

  }

  @Override
  public boolean hasAggregatedResult() {
    return aggregatedResult != null;
  }

  @Override
  public AggregatedResult getAggregatedResult() {
    return aggregatedResult;
  }

  @Override
  public void assignAggregatedResult(AggregatedResult result) {
    // Rejecting null means hasAggregatedResult stays true once a result has been assigned.
    if (result == null) {
      throw new IllegalArgumentException("Aggregated result must not be null.");
    }
    this.aggregatedResult = result;
  }

  @Override
  public List<String> getFlexRuleIds() {
    return flexRuleIds;
  }

  @Override
  public void setFlexRuleIds(List<String> flexRuleIds) {
    this.flexRuleIds = flexRuleIds;
  }

  @Override
  public String getSelectedQuestionScenario() {
    return selectedQuestionScenario;
  }

  @Override
  public Optional<InsuranceProduct> getParent() {
    return parent;
  }

  @Override
  public boolean hasCover(String torcId) {
    // Linear scan that compares torcId with the name of each cover's type of risk covered; the
    // first hit ends the search.
    for (final InsuranceCover cover : insuranceCovers) {
      if (cover.getTypeOfRiskCovered().getName().equals(torcId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public InsuranceProduct getRider(String name) {
    // Returns the first rider whose name matches, or null when none does; hasRider uses the same
    // test.
    for (final InsuranceProduct rider : riders) {
      if (rider.getName().equals(name)) {
        return rider;
      }
    }
    return null;
  }

  @Override
  public void deleteResults() {
    // Clears this product's own graph first, then each rider, which repeats these steps for its
    // own riders and covers, then each direct cover.
    resultGraph.reset();
    for (final InsuranceProduct rider : riders) {
      rider.deleteResults();
    }

    for (final InsuranceCover cover : insuranceCovers) {
      cover.deleteResults();
    }
  }

  @Override
  public boolean hasRider(String name) {
    for (final InsuranceProduct insuranceProduct : riders) {
      if (insuranceProduct.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public ProductScope getAsScope() {
    // A new scope object is built on each call; scopes compare equal by product name, so instances
    // from separate calls still match.
    return new ProductScopeImpl();
  }

  @Override
  public FlexRuleContainingObject.ExecutionLevel getExecutionLevel() {
    return FlexRuleContainingObject.ExecutionLevel.PRODUCT;
  }

  @Override
  public List<InsuranceCover> getInsuranceCovers() {
    return insuranceCovers;
  }

  @Override
  public InsuranceCover getCover(String torcId) {
    // Matches are gathered into a HashSet, so covers equal to each other count once. No match
    // gives null, one gives that cover, and two or more distinct matches throw
    // IllegalStateException.
    final Set<InsuranceCover> set = new HashSet<>();
    for (final InsuranceCover cover : insuranceCovers) {
      if (cover.getTypeOfRiskCovered().getName().equals(torcId)) {
        set.add(cover);
      }
    }
    if (set.isEmpty()) {
      return null;
    }
    if (set.size() == 1) {
      return set.iterator().next();
    }
    throw new IllegalStateException();
  }

  @Override
  public InsuranceCover addInsuranceCover(String name, String torcName, List<String> flexRuleNames) {
    // The new cover gets this product as its owner, unlike the overload below, which stores a
    // cover built elsewhere as it is.
    final InsuranceCover insuranceCover = new InsuranceCoverImpl(name, this, torcName, flexRuleNames);
    insuranceCovers.add(insuranceCover);
    return insuranceCover;
  }

  @Override
  public void addInsuranceCover(InsuranceCover cover) {
    insuranceCovers.add(cover);
  }

  @Override
  public void addRider(InsuranceProduct rider) {
    // The rider is appended before the cast, so a rider that is not an InsuranceProductImpl stays
    // in the list when the cast throws ClassCastException. Setting parent changes the rider's
    // hashCode and equals.
    riders.add(rider);
    ((InsuranceProductImpl) rider).parent = Optional.of(this);
  }

  @Override
  public Collection<InsuranceProduct> getRiders() {
    // Read-only view over the live rider list, so riders added later show up in it; changes go
    // through addRider.
    return Collections.unmodifiableCollection(riders);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Besides the inherited part, only parent enters the hash, matching equals; covers, riders and
    // results play no part.
    result = prime * result + (parent == null ? 0 : parent.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    InsuranceProductImpl other = (InsuranceProductImpl) obj;
    if (parent == null) {
      if (other.parent != null)
        return false;
    } else if (!parent.equals(other.parent))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "InsuranceProductImpl [name=" + getName() + "]";
  }

  // using the product name as id.
  @Override
  public String getScopedId() {
    return getName();
  }

  @Override
  public Set<Message> getMessages() {
    // The live set is returned, so callers add messages to it directly, and the HashSet drops
    // duplicates by equals.
    return messages;
  }

  public Collection<Subject> getSubjects() {
    // Fixed-size list holding only this product.
    return Arrays.asList(this);
  }


  @Override
  public TranslationPlaceholder[] getTranslationPlaceholders() {
    // One PRODUCT placeholder whose text is the product label, translated at the moment of the
    // call.
    return new TranslationPlaceholder[] {
        new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.PRODUCT, getLabel()) };
  }

  public String getLabel() {
    return TranslationService.translate(language, insuranceProductDescriptor);
  }

  /**
   * Inner, non-static class: every scope reads the name and placeholders of the product that
   * created it instead of copying them.
   */
  public class ProductScopeImpl implements ProductScope {

    @Override
    public String getName() {
      return InsuranceProductImpl.this.getName();
    }

    public <T> T adapt(Class<T> type) {
      // Casts the scope itself to the requested type; a type it does not implement makes
      // Class.cast throw ClassCastException.
      return type.cast(this);
    }

    @Override
    public Variable.Scope getScope() {
      return Variable.Scope.PRODUCT;
    }

    @Override
    public int hashCode() {
      // Hash and equals use only the product name, so scopes of two different products with the
      // same name are equal.
      return Objects.hashCode(getName());
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      ProductScopeImpl other = (ProductScopeImpl) obj;
      return Objects.equal(getName(), other.getName());
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
      return InsuranceProductImpl.this.getTranslationPlaceholders();
    }

  }

}
