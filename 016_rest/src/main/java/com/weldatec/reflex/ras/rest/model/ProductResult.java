/*
 * Holds the REST result for one product: a list of cover results, a list of rider results and an
 * optional aggregated rating, serialized by Jackson as "covers", "riders" and "aggregatedRating".
 * The id and caption go to the superclass through the JSON creator constructor. Results are
 * appended through the add methods, which drop nulls. They are read back through unmodifiable
 * views, or through a linear lookup by id.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the combined result for all covers and riders of a product.
 * 
 * This includes the results for all product covers and riders.
 */
public final class ProductResult extends RatingContainer {

	@JsonPropertyDescription("The results for the insurance covers supported by the product for which this result was created.")
	@JsonProperty("covers")
	private final List<CoverResult> coverResults = new ArrayList<CoverResult>();

	@JsonPropertyDescription("The results for the insurance riders that are associated with the product for which this result was created.")
	@JsonProperty("riders")
	private final List<RiderResult> riderResults = new ArrayList<RiderResult>();

	@JsonPropertyDescription("The optional aggregated rating assigned to this product result.")
	@JsonProperty("aggregatedRating")
	private Rating aggregatedRating;

	@JsonCreator
	public ProductResult(@JsonProperty("id") final String productId, @JsonProperty("caption") final String caption) {
		super(productId, caption);
	}

	/**
	 * The product id is the container id that the constructor hands to the superclass.
	 */
	public String getProductId() {
		return this.id;
	}
	
	public List<CoverResult> getCoverResults() {
		// Callers get a read-only view, so addCoverResult is the only way to add entries.
		return Collections.unmodifiableList(this.coverResults);
	}

	/**
	 * Scans in insertion order and returns the first cover result whose cover id equals coverId.
	 * If two entries share an id, only the earlier one can be found. The result is null for a null
	 * id or when nothing matches.
	 */
	public CoverResult getCoverResult(final String coverId) {
		if (this.coverResults == null || coverId == null) {
			return null;
		}
		for (final CoverResult coverResult : this.coverResults) {
			if (coverId.equals(coverResult.getCoverId())) {
				return coverResult;
			}
		}
		return null;
	}

	public void addCoverResult(final CoverResult coverResult) {
		// Nulls are ignored so that the list never holds null, which the lookup relies on when it
		// calls getCoverId on each element.
		if (coverResult == null) {
			return;
		}
		this.coverResults.add(coverResult);
	}

	public List<RiderResult> getRiderResults() {
		return Collections.unmodifiableList(this.riderResults);
	}

	/**
	 * Works like getCoverResult: the first rider whose rider id matches wins, and null is returned
	 * for a null id or no match.
	 */
	public RiderResult getRiderResult(final String riderId) {
		if (this.riderResults == null || riderId == null) {
			return null;
		}
		for (final RiderResult riderResult : this.riderResults) {
			if (riderId.equals(riderResult.getRiderId())) {
				return riderResult;
			}
		}
		return null;
	}

	public void addRiderResult(final RiderResult riderResult) {
		// Nulls are dropped for the same reason as in addCoverResult: getRiderResult dereferences
		// every element.
		if (riderResult == null) {
			return;
		}
		this.riderResults.add(riderResult);
	}

	public Rating getAggregatedRating() {
		return this.aggregatedRating;
	}

	/**
	 * Null is allowed here, since the aggregated rating is optional.
	 */
	public void setAggregatedRating(final Rating aggregatedRating) {
		this.aggregatedRating = aggregatedRating;
	}
}
