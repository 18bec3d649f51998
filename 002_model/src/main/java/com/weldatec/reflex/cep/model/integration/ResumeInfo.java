/*
 * Immutable pair of a resume ID and a resume token. It is bound from JSON by the annotated
 * constructor, or built from EMPTY through withResumeId and withResumeToken, which each return a
 * new object with one value replaced. equals and hashCode use both fields.
 */
package com.weldatec.reflex.cep.model.integration;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "Model for a resume token")
public final class ResumeInfo {

    public final String resumeId;
    public final String resumeToken;

    /**
     * Both values are null although JSON binding marks them required, because the constructor
     * accepts nulls without checking.
     */
    public static final ResumeInfo EMPTY =
            new ResumeInfo(
                    null,
                    null);

    public ResumeInfo withResumeId(final String resumeId) {
        return new ResumeInfo(
                resumeId,
                this.resumeToken);
    }

    public ResumeInfo withResumeToken(final String resumeToken) {
        return new ResumeInfo(
                this.resumeId,
                resumeToken);
    }

    public ResumeInfo(
            @JsonProperty(value = "resumeId", required = true) final String resumeId,
            @JsonProperty(value = "resumeToken", required = true) final String resumeToken) {
        this.resumeId = resumeId;
        this.resumeToken = resumeToken;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ResumeInfo that = (ResumeInfo) o;
        // Objects.equals treats null on both sides as equal, so two objects whose fields are still
        // null from EMPTY compare equal.
        return Objects.equals(this.resumeId, that.resumeId) &&
                Objects.equals(this.resumeToken, that.resumeToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.resumeId, this.resumeToken);
    }
}
