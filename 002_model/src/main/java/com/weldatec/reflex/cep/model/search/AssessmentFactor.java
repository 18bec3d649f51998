/*
 * Describes one assessment factor: its id, display label, category and two flags for how it came
 * into the assessment, plus extra JSON fields handed to the RawFieldsContainer superclass. It is
 * immutable and built only by the annotated constructor, which Jackson uses to bind JSON. equals,
 * hashCode and toString cover all six values, so two factors with the same id but different
 * labels, flags or extra fields are not equal.
 */
package com.weldatec.reflex.cep.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

@ApiModel(description =
        "An assessment-factor, representing a risk that needs to be considered " +
                "during a risk assessment.")
public final class AssessmentFactor extends RawFieldsContainer<AssessmentFactor> {

    @JsonPropertyDescription("The globally unique ID of this assessment-factor.")
    public final String id;

    @JsonPropertyDescription("The text with which this assessment-factor is to be presented.")
    public final String label;

    /**
     * Primitive, so it is never null. If the JSON omits the field, Jackson passes false by
     * default, and the same holds for addedBySearchVariable.
     */
    @JsonPropertyDescription(
            "A flag, indicating whether this " +
                    "assessment-factors has been automatically inferred by the RAS engine.")
    public final boolean inferred;

    @JsonPropertyDescription(
            "A flag, indicating whether this assessment factor " +
                    "has been added by the RAS engine because it was selected in a search question.")
    public final boolean addedBySearchVariable;

    @JsonPropertyDescription("The ID of the assessment category that " +
            "this assessment-factor belongs to.")
    public final String category;

    /**
     * No property is marked required, so JSON can produce a factor whose id, label and category
     * are null. The constructor hands raw to the superclass and then stores the other values
     * without checking them.
     */
    public AssessmentFactor(
            @JsonProperty(value = "id") final String id,
            @JsonProperty(value = "label") final String label,
            @JsonProperty(value = "inferred") final boolean inferred,
            @JsonProperty(value = "addedBySearchVariable") final boolean addedBySearchVariable,
            @JsonProperty(value = "category") final String category,
            @JsonProperty(value = "__raw") final Map<String, Object> raw) {
        super(raw);
        this.id = id;
        this.label = label;
        this.inferred = inferred;
        this.addedBySearchVariable = addedBySearchVariable;
        this.category = category;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AssessmentFactor that = (AssessmentFactor) o;
        // Objects.equals boxes the two booleans and compares the wrapper values, which gives the
        // same result as ==.
        return Objects.equals(this.inferred, that.inferred) &&
                Objects.equals(this.addedBySearchVariable, that.addedBySearchVariable) &&
                Objects.equals(this.id, that.id) &&
                Objects.equals(this.label, that.label) &&
                Objects.equals(this.category, that.category) &&
                Objects.equals(this.raw, that.raw);
    }

    @Override
    public int hashCode() {
        // Feeds in the same six values that equals compares, so equal factors always get equal
        // hashes.
        return Objects.hash(this.id, this.label, this.inferred, this.addedBySearchVariable, this.category, this.raw);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("id", this.id);
        toStringHelper.add("label", this.label);
        toStringHelper.add("inferred", this.inferred);
        toStringHelper.add("addedBySearchVariable", this.addedBySearchVariable);
        toStringHelper.add("category", this.category);
        toStringHelper.add("raw", this.raw);
        return toStringHelper.toString();
    }
}
