/*
 * Turns an assessment Result into a JSON transfer object. Rating.from wraps the result in a
 * Factory, and its create call copies the id and label, turns each result attribute into a
 * RatingAttribute, and attaches a RatingReason when the result has assessment factors. Date
 * attributes become strings formatted at their own precision; every other value passes through
 * unchanged. Jackson reads and writes the fields directly, leaves empty values out, and builds
 * instances through the id-only constructor. The attribute collection is copied on both get and
 * set, so callers never share the internal list.
 */
package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY;
import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.assessment.result.Result;
import com.weldatec.reflex.ras.api.assessment.result.attributes.DateResultAttribute;
import com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Represents the final insurance rating.
 */
@JsonAutoDetect(fieldVisibility = ANY,
    creatorVisibility = NONE,
    getterVisibility = NONE,
    isGetterVisibility = NONE,
    setterVisibility = NONE)
@JsonInclude(Include.NON_EMPTY)
public class Rating extends AbstractModelObject {

  /**
   * Nothing is read from the result here; the Factory only keeps the reference, and conversion
   * happens when create is called.
   */
  public static Factory from(Result rasResult) {
    return new Factory(rasResult);
  }

  public static final class Factory {

    private final Result rasResult;

    private Factory(Result rasResult) {
      this.rasResult = rasResult;
    }

    public Rating create() {
      // The id is final, so it can only be given at construction; caption, attributes and reason
      // are filled in afterwards through setters.
      Rating restRating = new Rating(rasResult.getId());
      restRating.setCaption(rasResult.getLabel());

      List<RatingAttribute> restRatingAttributes = new ArrayList<>();
      // Only the map's values are used; each attribute's own id becomes the RatingAttribute id.
      // Output order follows the iteration order of the returned map.
      for (ResultAttribute<?> attribute : rasResult.getAttributes().values()) {
        Serializable value;
        if (attribute instanceof DateResultAttribute) {
          DateResultAttribute dateResultAttribute = (DateResultAttribute) attribute;
          // The date is replaced by a string produced by the DatePrecision matching the
          // attribute's precision, so the JSON carries text rather than a date object.
          value = stringRepresentationForDateResultAttribute(dateResultAttribute);
        }
        else {
          value = attribute.getValue();
        }

        // RatingAttribute rejects a null id, label or value, so an attribute without a value makes
        // create throw NullPointerException.
        restRatingAttributes.add(new RatingAttribute(attribute.getId(), attribute.getLabel(), value));
      }
      restRating.setAttributes(restRatingAttributes);

      // A null or empty factor collection leaves reason null, and Include.NON_EMPTY then drops it
      // from the JSON.
      if (rasResult.getAssessmentFactors() != null && !rasResult.getAssessmentFactors().isEmpty()) {
        RatingReason reason = new RatingReason();

        List<LabeledAssessmentFactorReference> ids = rasResult.getAssessmentFactors().stream()
            .map(af -> new LabeledAssessmentFactorReference(af.getId(), af.getLabel())).collect(Collectors.toList());

        reason.addAllAssessmentFactorIdsAndLabels(ids);

        restRating.setReason(reason);
      }
      return restRating;
    }

    /**
     * Returns an empty string for a null attribute instead of formatting.
     */
    private String stringRepresentationForDateResultAttribute(DateResultAttribute dateResultAttribute) {
      if (dateResultAttribute == null) {
        return "";
      }

      return DatePrecision.from(dateResultAttribute.getPrecision())
          .formatISO8601Date(dateResultAttribute.getValue());
    }

  }

  /**
   * The id of the kind of this rating, e.g. ACCEPT, OFFER, DECLINE, etc.
   */
  @JsonPropertyDescription("The id of the kind of this rating, e.g. Accept, Offer, Decline, etc.")
  @JsonProperty("id")
  private final String id;

  /**
   * The caption of the kind of this rating, e.g. ACCEPT, OFFER, DECLINE, etc.
   */
  @JsonPropertyDescription("The caption of the kind of this rating, e.g. Accept, Offer, Decline, etc.")
  @JsonProperty("caption")
  private String caption;

  /**
   * Optional attributes for the rating, which specify additional information about how to interpret the rating.
   */
  @JsonPropertyDescription("Optional attributes for the rating, which specify additional information about how to interpret the rating.")
  @JsonProperty("attributes")
  private Collection<RatingAttribute> attributes = new ArrayList<>();

  /**
   * The optional reason for this rating.
   */
  @JsonPropertyDescription("The optional reason for this rating.")
  @JsonProperty("reason")
  private RatingReason reason;

  /**
   * Required due to JSON de-serialisation.
   */
  @JsonCreator
  @SuppressWarnings("unused")
  public Rating(
      @JsonProperty("id") String id) {
    this.id = id;
  }

  /**
   * @see #id
   */
  public String getId() {
    return id;
  }

  /**
   * @see #caption
   */
  public String getCaption() {
    return caption;
  }

  /**
   * @see #caption
   */
  public void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * @see #attributes
   */
  public Collection<RatingAttribute> getAttributes() {
    // Returns a copy, so adding to or removing from the result leaves this rating unchanged.
    return new ArrayList<>(this.attributes);
  }

  /**
   * @see #getAttribute(String)
   */
  @Deprecated
  public Object getAttributeValue(String attributeName) {
    // RatingAttribute never holds a null value, so a null result here means no attribute with that
    // id exists.
    return getAttribute(attributeName).map(RatingAttribute::getValue).orElse(null);
  }

  /**
   * Returns the {@link RatingAttribute} with the specified name, if it exists.
   */
  public Optional<RatingAttribute> getAttribute(String attributeName) {
    // Stored ids are non-null, so a null name simply finds nothing. If two attributes share an id,
    // findAny may return either of them.
    return this.attributes.stream().filter(it -> it.getId().equals(attributeName)).findAny();
  }

  /**
   * @see #attributes
   */
  public void setAttributes(Collection<RatingAttribute> value) {
    // Copies the given collection, so later changes by the caller do not leak in; a null argument
    // throws NullPointerException.
    this.attributes = new ArrayList<>(value);
  }

  /**
   * @see #reason
   */
  public RatingReason getReason() {
    return reason;
  }

  /**
   * @see #reason
   */
  public void setReason(RatingReason reason) {
    this.reason = reason;
  }

  @Override
  public String toString() {
    // For example, a rating with id ACCEPT and no reason prints as "ACCEPT [..attributes..]", with
    // " reason: " and the factor list appended when a reason is set.
    return id + " " + attributes + (reason == null ? "" : " reason: " + reason.toString());
  }

}
