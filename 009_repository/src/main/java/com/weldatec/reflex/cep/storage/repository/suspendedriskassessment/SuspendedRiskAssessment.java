/*
 * Immutable pair of an assessment id and a risk assessment, stored as the JSON payload of
 * suspended entries. Jackson builds instances through the annotated constructor. The with methods
 * return a changed copy instead of altering fields, so a shared instance such as EMPTY is never
 * modified. Equality and hashing use both fields.
 */
package com.weldatec.reflex.cep.storage.repository.suspendedriskassessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;

import java.util.Objects;

public final class SuspendedRiskAssessment {
    /**
     * Both fields are null here, and EMPTY.withAssessmentId("a1") yields a new pair with id a1 and
     * no assessment, leaving EMPTY itself untouched.
     */
    public final static SuspendedRiskAssessment EMPTY = new SuspendedRiskAssessment(null, null);
    public final String assessmentId;
    public final RiskAssessment riskAssessment;

    /**
     * The property names match the public field names, so JSON written from these fields maps
     * straight back into this constructor when read.
     */
    public SuspendedRiskAssessment(@JsonProperty("assessmentId") String assessmentId,
                                   @JsonProperty("riskAssessment") RiskAssessment riskAssessment) {
        this.assessmentId = assessmentId;
        this.riskAssessment = riskAssessment;
    }

    public SuspendedRiskAssessment withAssessmentId(String assessmentId) {
        return new SuspendedRiskAssessment(assessmentId, riskAssessment);
    }

    public SuspendedRiskAssessment withRiskAssessment(RiskAssessment riskAssessment) {
        return new SuspendedRiskAssessment(assessmentId, riskAssessment);
    }

    @Override
    @SuppressWarnings("checkstyle:NeedBraces")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SuspendedRiskAssessment that = (SuspendedRiskAssessment) o;
        return Objects.equals(assessmentId, that.assessmentId) &&
               Objects.equals(riskAssessment, that.riskAssessment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assessmentId, riskAssessment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("assessmentId", assessmentId)
                .add("riskAssessment", riskAssessment)
                .toString();
    }
}
