package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY;
import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The reason for a {@linkplain Rating rating}. Contains meta-data to explain what influenced the rating.
 */
@JsonAutoDetect(fieldVisibility = ANY,
    creatorVisibility = NONE,
    getterVisibility = NONE,
    isGetterVisibility = NONE,
    setterVisibility = NONE)
@JsonInclude(Include.NON_EMPTY)
public class RatingReason extends AbstractModelObject {

  /**
   * The IDs of the {@linkplain AssessmentFactor assessment-factor}s that caused a rating to be created.
   */
  @JsonPropertyDescription("The IDs of the {@linkplain AssessmentFactor assessment-factor}s "
      + "that caused a rating to be created.")
  @JsonProperty("assessmentFactors")
  private final List<LabeledAssessmentFactorReference> assessmentFactorIdAndLabels = new ArrayList<>();

  /**
   * Returns an unmodifiable view of the {@code assessmentFactorIdAndLabels}.
   */
  public List<LabeledAssessmentFactorReference> getAssessmentFactorIdsAndLabels() {
    // Returns a read-only live view. Later additions become visible through it.
    return Collections.unmodifiableList(assessmentFactorIdAndLabels);
  }

  /**
   * Returned list of only AssessmentFactorIds. Useful for testing
   */
  @VisibleForTesting
  public List<String> getAssessmentFactorIds() {
    return assessmentFactorIdAndLabels.stream().map(LabeledAssessmentFactorReference::getId)
        .collect(Collectors.toUnmodifiableList());
  }

  /**
   * Adds an {@linkplain LabeledAssessmentFactorReference assessment factor and label} pair to list of
   * {@linkplain #assessmentFactorIdAndLabels assessment factor and label pairs}.
   *
   * @param assessmentFactorIdAndLabel assessment factor and label pair to be added to
   * {@linkplain #assessmentFactorIdAndLabels list}.
   */
  public void addAssessmentFactorIdAndLabels(LabeledAssessmentFactorReference assessmentFactorIdAndLabel) {
    // Null entries are ignored, so the list never contains null.
    if (assessmentFactorIdAndLabel == null) {
      return;
    }
    assessmentFactorIdAndLabels.add(assessmentFactorIdAndLabel);
  }

  /**
   * Adds a list of  {@linkplain LabeledAssessmentFactorReference assessment factor and label} pairs
   * to list of {@linkplain #assessmentFactorIdAndLabels assessment factor and label pairs}.
   *
   * @param assessmentFactorIdAndLabels list of assessment factor and label pair to be
   * added to {@linkplain #assessmentFactorIdAndLabels list}.
   */
  public void addAllAssessmentFactorIdsAndLabels(List<LabeledAssessmentFactorReference> assessmentFactorIdAndLabels) {
    // A null list is ignored. Null elements inside the list are dropped one by one through the
    // single-entry add method.
    if (assessmentFactorIdAndLabels == null) {
      return;
    }
    assessmentFactorIdAndLabels.forEach(this::addAssessmentFactorIdAndLabels);
  }

  @Override
  public String toString() {
    return this.assessmentFactorIdAndLabels.toString();
  }

}
