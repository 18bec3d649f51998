/*
 * REST-side model of an assessment factor: an id, an optional label, a category id and an ordered
 * map of tag names to value lists, all serialized by Jackson. Factory and ListFactory build
 * instances from the RAS API factor by copying its id, label, category id and tags. Converter goes
 * the other way and rethrows any RuntimeException as ModelConversionException. Equality and
 * hashing use only id and category, so label and tags never affect them. Comparators and the Guava
 * predicates support sorting and filtering.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AssessmentFactor extends AbstractMetadataContainingModelObject implements Identifiable {

  @JsonPropertyDescription("The globally unique ID of this assessment-factor.")
  @JsonProperty
  private String id;

  /**
   * Left out of the JSON when null.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonPropertyDescription("The text with which this assessment-factor is to be presented.")
  @JsonProperty
  private String label;

  @JsonPropertyDescription("The ID of the assessment category that this assessment-factor belongs to.")
  @JsonProperty
  private String category;

  public static Factory from(com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor) {
    return new Factory(rasAssessmentFactor);
  }

  public static ListFactory from(Collection<com.weldatec.reflex.ras.api.assessment.AssessmentFactor> rasAssessmentFactors) {
    return new ListFactory(rasAssessmentFactors);
  }

  /**
   * LinkedHashMap keeps tags in insertion order, so JSON output follows the order of addTag calls
   * or of the RAS tag names.
   */
  @JsonPropertyDescription("The tags that have been applied to this assessment factor.")
  @JsonProperty
  private final Map<String, List<String>> tags = new LinkedHashMap<>();

  public AssessmentFactor(String id, String label, String category) {
    this.id = id;
    this.label = label;
    this.category = category;
  }

  /**
   * Leaves id, label and category null, for reflective construction such as Jackson
   * deserialization.
   */
  private AssessmentFactor() {
  }

  @Override
  public String getId() {
    return id;
  }

  void setId(String id) {
    this.id = id;
  }

  public String getLabel() {
    return label;
  }

  public String getCategory() {
    return category;
  }

  /**
   * The view rejects changes to the map itself, but the value lists it returns are the stored
   * ArrayLists.
   */
  public final Map<String, List<String>> getTags() {
    return Collections.unmodifiableMap(tags);
  }

  /**
   * Clears before copying, so entries absent from the argument are dropped; null simply empties
   * the tags.
   */
  public final void setTags(Map<String, List<String>> tags) {
    this.tags.clear();
    if (tags != null) {
      tags.forEach(this::addTag);
    }
  }

  /**
   * Copies the values so later changes to the caller's collection are not seen; null values give
   * an empty list, and an existing tag name is replaced.
   */
  public final void addTag(String tagName, Collection<String> tagValues) {
    List<String> valuesCopy = new ArrayList<>();
    if (tagValues != null) {
      valuesCopy.addAll(tagValues);
    }
    tags.put(tagName, valuesCopy);
  }

  public AssessmentFactorReference asReference() {
    return new AssessmentFactorReference(id);
  }

  public LabeledAssessmentFactorReference asLabeledReference() {
    return new LabeledAssessmentFactorReference(id, label);
  }

  public Converter convert() {
    return new Converter(this);
  }

  /**
   * Hashes the same two fields that equals compares, so factors with equal id and category but
   * different labels hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, category);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match means an instance of a subclass never equals a plain AssessmentFactor.
    if (getClass() != obj.getClass()) {
      return false;
    }
    AssessmentFactor other = (AssessmentFactor) obj;
    return Objects.equals(id, other.id)
        && Objects.equals(category, other.category);
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    // Output includes label and id but not category or tags, e.g. label: 'Risk', id: 'f1'.
    b.append("label: '").append(label).append("', id: '").append(id).append("'");
    return b.toString();
  }

  /**
   * Fills only what is absent: label and category when null, and tags only when the map is empty.
   * In that case every entry of other is copied, and both objects then share the same value lists.
   */
  final void restoreMissingStaticDataFrom(AssessmentFactor other) {
    if (label == null) {
      label = other.label;
    }
    if (category == null) {
      category = other.category;
    }
    if (tags.isEmpty()) {
      tags.putAll(other.tags);
    }
  }

  public static final class Converter implements ModelConverter<AssessmentFactor> {
    private final AssessmentFactor restAssessmentFactor;

    private Converter(AssessmentFactor restAssessmentFactor) {
      this.restAssessmentFactor = restAssessmentFactor;
    }

    public com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference toRASAssessmentFactorReference() {
      try {
        // Carries only id and label; a RuntimeException from the RAS constructor becomes
        // ModelConversionException holding this REST object.
        return new com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference(restAssessmentFactor.id, restAssessmentFactor.label);
      }
      catch (RuntimeException e) {
        throw new ModelConversionException(restAssessmentFactor, e);
      }
    }

    public com.weldatec.reflex.ras.api.assessment.AssessmentFactor toRASAssessmentFactor() {
      try {
        // The category id string is wrapped in a new AssessmentCategory; label and tags are not
        // passed on.
        return new com.weldatec.reflex.ras.api.assessment.AssessmentFactor(restAssessmentFactor.id, new com.weldatec.reflex.ras.api.assessment.AssessmentCategory(restAssessmentFactor.category));
      }
      catch (RuntimeException e) {
        throw new ModelConversionException(restAssessmentFactor, e);
      }
    }
  }

  public static final class Factory {
    private com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor;

    /**
     * Used only by ListFactory, which sets the source through init before each create.
     */
    private Factory() {
    }

    private Factory(com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor) {
      init(rasAssessmentFactor);
    }

    private void init(com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor) {
      this.rasAssessmentFactor = rasAssessmentFactor;
    }

    public AssessmentFactor create() {
      // Reads the category id directly, so the RAS factor must have a category.
      AssessmentFactor restAssessmentFactor = new AssessmentFactor(rasAssessmentFactor.getId(), rasAssessmentFactor.getLabel(), rasAssessmentFactor.getAssessmentCategory().getId());
      TagContainer rasTags = rasAssessmentFactor.getTags();
      // A null tag container leaves the new factor without tags; otherwise each tag name is copied
      // along with its values.
      if (rasTags != null) {
        for (String tagName : rasTags.getTagNames()) {
          restAssessmentFactor.addTag(tagName, rasTags.getTagValues(tagName));
        }
      }
      return restAssessmentFactor;
    }
  }

  public static final class ListFactory {
    /**
     * One Factory is shared and re-pointed via init for each element, so createList does one
     * create per source factor.
     */
    private final Factory assessmentFactorFactory = new Factory();
    private final Collection<com.weldatec.reflex.ras.api.assessment.AssessmentFactor> rasAssessmentFactors;

    private ListFactory(Collection<com.weldatec.reflex.ras.api.assessment.AssessmentFactor> rasAssessmentFactors) {
      this.rasAssessmentFactors = rasAssessmentFactors;
    }

    public List<AssessmentFactor> createList() {
      List<AssessmentFactor> restAssessmentFactors = new ArrayList<>();
      // The result keeps the iteration order of the source collection.
      for (com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor : rasAssessmentFactors) {
        assessmentFactorFactory.init(rasAssessmentFactor);
        restAssessmentFactors.add(assessmentFactorFactory.create());
      }
      return restAssessmentFactors;
    }
  }

  public static final class Comparators {
    /**
     * Natural String order with null placed before any non-null value.
     */
    private static final Ordering<String> StringOrdering = Ordering.natural().nullsFirst();
    public static final Comparator<AssessmentFactor> Category = (af1, af2) -> StringOrdering.compare(af1.getCategory(), af2.getCategory());
    public static final Comparator<AssessmentFactor> Label = (af1, af2) -> StringOrdering.compare(af1.getLabel(), af2.getLabel());
    /**
     * Sorts by category, then by label on ties: (null, "b") < ("A", "z") < ("B", "a").
     */
    public static final Comparator<AssessmentFactor> CategoryAndLabel = Ordering.from(Category).compound(Label);
  }

  public static final class Predicates {
    public static HasLabelPredicate hasLabel(String label) {
      return new HasLabelPredicate(label);
    }

    /**
     * Same as hasLabel.
     */
    public static HasLabelPredicate havingLabel(String label) {
      return hasLabel(label);
    }

    public static HasIdPredicate hasId(String id) {
      return new HasIdPredicate(id);
    }

    public static HasIdPredicate havingId(String id) {
      return hasId(id);
    }
  }

  public static final class HasLabelPredicate implements Predicate<AssessmentFactor> {
    private final String label;

    private HasLabelPredicate(String label) {
      this.label = label;
    }

    @Override
    public boolean apply(AssessmentFactor assessmentFactor) {
      // The label given to hasLabel must be non-null; a factor whose label is null never matches.
      return label.equals(assessmentFactor.getLabel());
    }
  }

  public static final class HasIdPredicate implements Predicate<AssessmentFactor> {
    private final String id;

    private HasIdPredicate(String id) {
      this.id = id;
    }

    @Override
    public boolean apply(AssessmentFactor assessmentFactor) {
      // The id given to hasId must be non-null; a factor whose id is null never matches.
      return id.equals(assessmentFactor.getId());
    }
  }
}
