package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result data for an {@linkplain com.weldatec.reflex.ras.core.domain.model.product.Assignment assigned}
 * {@linkplain Rider rider}.
 */
public class RiderResult extends RatingContainer {

  /**
   * The results for the insurance covers supported by the rider for which this result was created.
   */
  @JsonPropertyDescription("The results for the insurance covers supported by the rider for which this result was created.")
  @JsonProperty("covers")
  private final List<CoverResult> coverResults = new ArrayList<>();

  @JsonCreator
  public RiderResult(
      @JsonProperty("id") String riderId,
      @JsonProperty("caption") String caption) {
    super(riderId, caption);
  }

  /**
   * @see #id
   */
  public String getRiderId() {
    return this.id;
  }

  /**
   * @see #coverResults
   */
  public List<CoverResult> getCoverResults() {
    return Collections.unmodifiableList(this.coverResults);
  }

  /**
   * Returns the {@link CoverResult} with the specified ID.
   *
   * @param coverId ID of the cover the {@link CoverResult} corresponds to.
   * @return The {@link CoverResult} for the cover ID.
   */
  public CoverResult getCoverResult(String coverId) {
    // The coverResults list is final and initialized, so only a null coverId actually returns
    // early here.
    if (coverResults == null || coverId == null) {
      return null;
    }

    // A linear search that returns the first match. If cover ids repeat, later entries are never
    // returned.
    for (CoverResult coverResult : coverResults) {
      if (coverId.equals(coverResult.getCoverId())) {
        return coverResult;
      }
    }

    return null;
  }

  /**
   * Adds a {@linkplain CoverResult cover result} to list of {@linkplain #coverResults cover results}.
   *
   * @param coverResult {@linkplain CoverResult cover result} to be added to {@linkplain #coverResults} list.
   */
  public void addCoverResult(CoverResult coverResult) {
    // A null cover result is ignored, so the list never holds null.
    if (coverResult == null) {
      return;
    }
    this.coverResults.add(coverResult);
  }

  /**
   * The aggregated result for the rider. Set to null if no aggregated rating result was created.
   */
  @JsonPropertyDescription("The optional aggregated rating assigned to this rider result.")
  @JsonProperty("aggregatedRating")
  private Rating aggregatedRating;

  /**
   * @see #aggregatedRating
   */
  public Rating getAggregatedRating() {
    return aggregatedRating;
  }

  /**
   * @see #aggregatedRating
   */
  public void setAggregatedRating(Rating aggregatedRating) {
    this.aggregatedRating = aggregatedRating;
  }
}
