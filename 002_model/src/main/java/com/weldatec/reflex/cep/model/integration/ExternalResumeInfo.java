/*
 * Pairs an assessment ID with its RiskAssessment as an immutable value. JSON binds through the
 * annotated constructor, and code can also start at EMPTY and replace one field at a time with the
 * with methods, each of which returns a new object. Equality and hashing use both fields.
 */
package com.weldatec.reflex.cep.model.integration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;

import java.util.Objects;

public final class ExternalResumeInfo {

    public final String assessmentId;
    public final RiskAssessment riskAssessment;

    /**
     * Both fields are null even though JSON binding marks them required, because the constructor
     * does not check its arguments.
     */
    public static final ExternalResumeInfo EMPTY =
            new ExternalResumeInfo(
                    null,
                    null);

    public ExternalResumeInfo withAssessmentId(final String assessmentId) {
        return new ExternalResumeInfo(
                assessmentId,
                this.riskAssessment);
    }

    public ExternalResumeInfo withRiskAssessment(final RiskAssessment riskAssessment) {
        return new ExternalResumeInfo(
                this.assessmentId,
                riskAssessment);
    }

    public ExternalResumeInfo(
            @JsonProperty(value = "assessmentId", required = true) final String assessmentId,
            @JsonProperty(value = "riskAssessment", required = true) final RiskAssessment riskAssessment) {
        this.assessmentId = assessmentId;
        this.riskAssessment = riskAssessment;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Whether the nested RiskAssessment values match is decided by that class's own equals.
        final ExternalResumeInfo that = (ExternalResumeInfo) o;
        return Objects.equals(this.assessmentId, that.assessmentId) &&
                Objects.equals(this.riskAssessment, that.riskAssessment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.assessmentId, this.riskAssessment);
    }
}
