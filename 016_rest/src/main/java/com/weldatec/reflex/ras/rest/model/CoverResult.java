package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The result of a cover.</br>
 * It contains:
 * <ul>
 * <li>The {@link #id cover's identifier}</li>
 * <li>The {@link #getCaption() cover's caption}</li>
 * <li>The cover's {@link #getRatings() ratings}</li>
 * <li>The cover's {@link #getBaseRatings() base ratings}</li>
 * </ul>
 */
public class CoverResult extends RatingContainer {

    /**
     * The assessment categories (by ID) assigned as base ratings to this cover-result.
     *
     * @see RasConfigurationProperties#isBaseRatingsEnabled()
     */
    @JsonPropertyDescription("The base ratings before FlexRules execution assigned to this result.")
    @JsonProperty("baseRatings")
    private final Map<String, AssessmentCategory> baseRatings = new HashMap<>();

    /**
     * Create a CoverResult from it's cover's ID and caption.
     * <p>
     * The cover ID is exposed as this result's ID.
     */
    @JsonCreator
    public CoverResult(@JsonProperty("id") String coverId,
                       @JsonProperty("caption") String caption) {
        super(coverId, caption);
    }

    /**
     * The cover ID is stored as the inherited id of the rating container.
     */
    public String getCoverId() {
        return id;
    }

    /**
     * Get the base ratings for this cover.
     * <p>
     * Please also note: <ul>
     * <li>Even if base ratings are {@link RasConfigurationProperties#isBaseRatingsEnabled() enabled}, a request may
     * explicitly opt out of base ratings. In this case only the result ratings are exposed.</li>
     * </ul>
     *
     * @return Map of the base ratings for a cover in the result (mapping the assessment category's ID  to the {@link
     * AssessmentCategory assessment category} object.
     */
    public final Map<String, AssessmentCategory> getBaseRatings() {
        return Collections.unmodifiableMap(baseRatings);
    }

    /**
     * Setter for the {@link #baseRatings baseRatings property} of this CoverResult.
     */
    public final void setBaseRatings(Map<String, AssessmentCategory> idToCategories) {
        // Null is rejected; pass an empty map to clear base ratings. The entries are copied, so
        // later changes to the argument do not affect this result.
        Objects.requireNonNull(idToCategories, "Map of IDs to categories must not be null.");
        this.baseRatings.clear();
        this.baseRatings.putAll(idToCategories);
    }

}
