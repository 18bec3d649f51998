package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY;
import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Abstract base class for all REST model classes that can be considered containers for {@link Rating} instances.
 *
 * @see CoverResult
 * @see RiderResult
 */
@JsonAutoDetect(fieldVisibility = ANY,
    creatorVisibility = NONE,
    getterVisibility = NONE,
    isGetterVisibility = NONE,
    setterVisibility = NONE)
@JsonInclude(Include.NON_EMPTY)
public abstract class RatingContainer extends AbstractModelObject {

  /**
   * The ID of the cover/rider/product for which this result was created.
   */
  @JsonPropertyDescription("The ID of the cover/rider/product for which this result was created.")
  @JsonProperty("id")
  protected final String id;

  /**
   * The translated name of the result.
   */
  @JsonInclude(Include.NON_NULL)
  @JsonPropertyDescription("The translated name of the result.")
  @JsonProperty("caption")
  private final String caption;

  /**
   * Mappings of the identifiers to the categories assigned to them.
   */
  @JsonPropertyDescription("The ratings assigned to this result.")
  @JsonProperty("ratings")
  private final Map<String, AssessmentCategory> ratings = new HashMap<>();

  /**
   * The list of FlexRules for this RatingContainer.
   */
  @JsonPropertyDescription("The list of FlexRules for this RatingContainer.")
  @JsonProperty("flexRules")
  private final List<FlexRuleResult> flexRules = new ArrayList<>();

  /**
   * Protected ctor.
   *
   * @param id the ID of the cover/rider/product for which this result was created.
   * @param caption the translated name of the result.
   */
  protected RatingContainer(String id, String caption) {
    // The id is required. The caption may be null, and NON_NULL then leaves it out of the JSON.
    this.id = Objects.requireNonNull(id);
    this.caption = caption;
  }

  /**
   * @see #caption
   */
  public final String getCaption() {
    return caption;
  }

  /**
   * @see #ratings
   */
  public final Map<String, AssessmentCategory> getRatings() {
    // Returns a read-only view, not a copy, so later calls to setRatings show up in views that
    // were returned earlier.
    return Collections.unmodifiableMap(this.ratings);
  }

  /**
   * Sets the {@link #ratings} for this {@link RatingContainer}. Use with care as the previous assessment results are
   * overwritten by this method call.
   *
   * @param idToCategories The map of {@link AssessmentCategory} indexed by ID.
   */
  public final void setRatings(Map<String, AssessmentCategory> idToCategories) {
    // The null check comes before clear(), so a null argument leaves the existing ratings in
    // place.
    Objects.requireNonNull(idToCategories, "Map of IDs to categories must not be null.");
    this.ratings.clear();
    this.ratings.putAll(idToCategories);
  }

  /**
   * @see #flexRules
   */
  public final List<FlexRuleResult> getFlexRules() {
    return Collections.unmodifiableList(this.flexRules);
  }

  /**
   * Adds a {@link FlexRuleResult} to this {@link RatingContainer}.
   *
   * @param flexRuleResult the {@link FlexRuleResult} to add.
   */
  public final void addFlexRule(FlexRuleResult flexRuleResult) {
    // Null results are skipped silently, so the list never holds null.
    if (flexRuleResult != null) {
      this.flexRules.add(flexRuleResult);
    }
  }

}
