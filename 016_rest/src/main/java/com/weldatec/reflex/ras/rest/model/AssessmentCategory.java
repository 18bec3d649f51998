/*
 * Assessment category with a fixed id and caption and a mutable list of ratings, serialized in the
 * order id, caption, ratings. Jackson builds it through the protected property-based constructor
 * and then fills the ratings through setRatings.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonPropertyOrder({ AssessmentCategory.ID_PROPERTY,  AssessmentCategory.CAPTION_PROPERTY, AssessmentCategory.RATINGS_PROPERTY })
public class AssessmentCategory extends AbstractModelObject {

    protected static final String ID_PROPERTY = "id";
    protected static final String CAPTION_PROPERTY = "caption";
    protected static final String RATINGS_PROPERTY = "ratings";

    private final String id;
    private final String caption;
    private final List<Rating> ratings = new ArrayList<>();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    protected AssessmentCategory(
            @JsonProperty(ID_PROPERTY) final String id,
            @JsonProperty(CAPTION_PROPERTY) final String caption) {
        // A null id or caption becomes an empty string, so the getters never return null.
        this.id = (id == null) ? "" : id;
        this.caption = (caption == null) ? "" : caption;
    }

    @JsonGetter(ID_PROPERTY)
    public String getId() {
        return id;
    }

    @JsonGetter(CAPTION_PROPERTY)
    public String getCaption() {
        return caption;
    }

    @JsonGetter(RATINGS_PROPERTY)
    public List<Rating> getRatings() {
        // Returns a copy, so changing the result leaves the category untouched; use addRating or
        // setRatings to change it.
        return new ArrayList<>(ratings);
    }

    @JsonSetter(RATINGS_PROPERTY)
    public void setRatings(final Collection<Rating> ratings) {
        this.ratings.clear();
        if (ratings != null) {
            this.ratings.addAll(ratings);
        }
    }

    public void addRating(final Rating rating) {
        // A null rating is dropped silently, while setRatings adds whatever the given collection
        // holds.
        if (rating != null) {
            ratings.add(rating);
        }
    }

}
