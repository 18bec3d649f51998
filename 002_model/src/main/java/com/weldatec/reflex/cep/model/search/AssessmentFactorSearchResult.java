/*
 * Wraps the list of AssessmentFactor objects from an assessment-factor search, together with extra
 * JSON fields handed to RawFieldsContainer. It is immutable and bound from JSON by the annotated
 * constructor. Equality, hashing and toString cover both the list and raw.
 */
package com.weldatec.reflex.cep.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@ApiModel(description = "A result of an assessment-factor search.")
public final class AssessmentFactorSearchResult extends RawFieldsContainer<AssessmentFactorSearchResult> {

    /**
     * Built before the results field is declared, which Java allows for a static field. Both
     * results and raw are null rather than empty, so code that reads results from EMPTY gets null.
     */
    public static final AssessmentFactorSearchResult EMPTY =
            new AssessmentFactorSearchResult(
                    null,
                    null);

    @JsonPropertyDescription(
            " A result of an assessment-factor search."
    )
    public final List<AssessmentFactor> results;

    public AssessmentFactorSearchResult(
            @JsonProperty(value = "results") final List<AssessmentFactor> results,
            @JsonProperty(value = "__raw") final Map<String, Object> raw) {
        super(raw);
        this.results = results;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AssessmentFactorSearchResult that = (AssessmentFactorSearchResult) o;
        // List equality compares element by element in order, so the same factors in a different
        // order make two results unequal.
        return Objects.equals(this.results, that.results) &&
                Objects.equals(this.raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.results, this.raw);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("results", this.results);
        toStringHelper.add("raw", this.raw);
        return toStringHelper.toString();
    }
}
