/*
 * Records the outcome of one flex rule run for the REST response: its id, whether it fired and
 * whether it changed ratings, the categories removed, added, present before and present after, the
 * aggregated rating on both sides and the id of the entity it ran for. Jackson reads and writes
 * only the fields, since getter, setter and creator detection are switched off, and NON_EMPTY
 * leaves null values and empty maps out of the JSON. FlexRuleResultFactory builds one by calling
 * the constructor, then the four map setters, then the optional aggregated-rating and source
 * setters.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Encapsulates the REST-representation of a flexrule result.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"flexRuleId", "influencedRatings", "ratingsAdded", "ratingsAfter",
    "ratingsBefore", "ratingsRemoved", "aggregatedRatingBefore", "aggregatedRatingAfter", "triggered", "source"})
public final class FlexRuleResult extends AbstractModelObject {

    // Shared by the four map setters as the message of the NullPointerException thrown on a null
    // map.
    private static final String CATEGORIES_MAP_NOT_NULL = "Map of category IDs to categories must not be null.";

    @JsonPropertyDescription("The id of the FlexRule.")
    @JsonProperty("flexRuleId")
    private String flexRuleId;

    // The four rating maps are final and never replaced: setters copy entries into them, so later
    // changes to the caller's map do not show here, while the getters hand out read-only views
    // that do reflect later setter calls.
    @JsonPropertyDescription("The list of the ratings that were removed by the FlexRule.")
    @JsonProperty("ratingsRemoved")
    private final Map<String, AssessmentCategory> ratingsRemoved = new HashMap<>();

    @JsonPropertyDescription("The list of the ratings that were added by the FlexRule.")
    @JsonProperty("ratingsAdded")
    private final Map<String, AssessmentCategory> ratingsAdded = new HashMap<>();

    @JsonPropertyDescription("The list of the ratings that were present before the FlexRule was triggered.")
    @JsonProperty("ratingsBefore")
    private final Map<String, AssessmentCategory> ratingsBefore = new HashMap<>();

    @JsonPropertyDescription("The list of the ratings that were present after the FlexRule was triggered.")
    @JsonProperty("ratingsAfter")
    private final Map<String, AssessmentCategory> ratingsAfter = new HashMap<>();

    // Stays null when the factory gets no aggregated result for that side, and is then left out of
    // the JSON.
    @JsonPropertyDescription("The aggregated result before this FlexRule was triggered.")
    @JsonProperty("aggregatedRatingBefore")
    private Rating aggregatedRatingBefore;

    @JsonPropertyDescription("The aggregated result after this FlexRule was triggered.")
    @JsonProperty("aggregatedRatingAfter")
    private Rating aggregatedRatingAfter;

    @JsonPropertyDescription("<code>true</code>, if the FlexRule was triggered; <code>false</code> otherwise.")
    @JsonProperty("triggered")
    private boolean triggered;

    @JsonPropertyDescription("<code>true</code>, if the FlexRule influenced the ratings; <code>false</code> otherwise.")
    @JsonProperty("influencedRatings")
    private boolean influencedRatings;

    // Serialized under the name source, not flexRuleSource.
    @JsonPropertyDescription("The id of the entity in whose context this flex rule was executed.")
    @JsonProperty("source")
    private String flexRuleSource;

    // A null flexRuleId throws NullPointerException at once; the two boolean flags are stored as
    // given.
    public FlexRuleResult(final String flexRuleId, final boolean triggered, final boolean influencedRatings) {
        Preconditions.checkNotNull(flexRuleId, "flexRuleId may not be null");
        this.flexRuleId = flexRuleId;
        this.triggered = triggered;
        this.influencedRatings = influencedRatings;
    }

    /**
     * This constructor is only used for deserialization. Do not use it!
     */
    @SuppressWarnings("UnusedDeclaration")
    private FlexRuleResult() {
        // Nothing to do here
    }

    public String getFlexRuleId() {
        return flexRuleId;
    }

    public Map<String, AssessmentCategory> getRatingsRemoved() {
        return Collections.unmodifiableMap(ratingsRemoved);
    }

    // Replaces rather than merges: with {A} held and {B} passed, the result is {B}. The null check
    // runs before clear, so a null argument throws and leaves the old entries intact.
    public void setRatingsRemoved(final Map<String, AssessmentCategory> ratingsRemoved) {
        Objects.requireNonNull(ratingsRemoved, CATEGORIES_MAP_NOT_NULL);
        this.ratingsRemoved.clear();
        this.ratingsRemoved.putAll(ratingsRemoved);
    }

    public Rating getAggregatedRatingBefore() {
        return aggregatedRatingBefore;
    }

    public Rating getAggregatedRatingAfter() {
        return aggregatedRatingAfter;
    }

    public Map<String, AssessmentCategory> getRatingsAdded() {
        return Collections.unmodifiableMap(ratingsAdded);
    }

    public void setRatingsAdded(final Map<String, AssessmentCategory> ratingsAdded) {
        Objects.requireNonNull(ratingsAdded, CATEGORIES_MAP_NOT_NULL);
        this.ratingsAdded.clear();
        this.ratingsAdded.putAll(ratingsAdded);
    }

    public Map<String, AssessmentCategory> getRatingsBefore() {
        return Collections.unmodifiableMap(ratingsBefore);
    }

    public void setRatingsBefore(final Map<String, AssessmentCategory> ratingsBefore) {
        Objects.requireNonNull(ratingsBefore, CATEGORIES_MAP_NOT_NULL);
        this.ratingsBefore.clear();
        this.ratingsBefore.putAll(ratingsBefore);
    }

    public Map<String, AssessmentCategory> getRatingsAfter() {
        return Collections.unmodifiableMap(ratingsAfter);
    }

    public void setRatingsAfter(final Map<String, AssessmentCategory> ratingsAfter) {
        Objects.requireNonNull(ratingsAfter, CATEGORIES_MAP_NOT_NULL);
        this.ratingsAfter.clear();
        this.ratingsAfter.putAll(ratingsAfter);
    }

    public void setAggregatedRatingBefore(final Rating previouslyAggregatedRating) {
        this.aggregatedRatingBefore = previouslyAggregatedRating;
    }

    public void setAggregatedRatingAfter(final Rating aggregatedRating) {
        this.aggregatedRatingAfter = aggregatedRating;
    }

    // Returns the primitive boxed, so the result is never null.
    public Boolean isTriggered() {
        return triggered;
    }

    public Boolean isInfluencedRatings() {
        return influencedRatings;
    }

    // No null check; passing null clears the source, which is then left out of the JSON.
    public void setFlexRuleSource(final String source) {
        flexRuleSource = source;
    }

    public String getFlexRuleSource() {
        return flexRuleSource;
    }

}
