/*
 * Holds what is returned once an assessment has been set up: the assessment ID, an optional token,
 * two URL forms, the language and a list of cookie strings. It is immutable. Values come from the
 * annotated constructor, or from EMPTY followed by withToken, withAssessmentId and withCookies,
 * which each return a copy with one field changed. The URL fields and language can be set only
 * through the constructor. equals, hashCode and toString cover all six fields.
 */
package com.weldatec.reflex.cep.model.integration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Model for a token returned by " +
        "POST /integration (AssessmentInitialization).")
public final class IntegrationInfo {

    @JsonPropertyDescription("")
    public final String token;

    public final String assessmentId;

    /**
     * Kept alongside directUrl, still copied by every with method and compared in equals, so
     * removing it touches all of those places.
     */
    @Deprecated
    @JsonPropertyDescription("Deprecated: Use directUrl instead.")
    public final String forwardUrl;

    public final String directUrl;

    public final String language;

    /**
     * Stored as the given reference. Later changes the caller makes to that list also show here
     * and alter the results of equals and hashCode.
     */
    public final List<String> cookies;

    public IntegrationInfo(
            @JsonProperty(value = "token") final String token,
            @JsonProperty(value = "assessmentId", required = true) final String assessmentId,
            @JsonProperty(value = "forwardUrl") final String forwardUrl,
            @JsonProperty(value = "directUrl") final String directUrl,
            @JsonProperty(value = "language") final String language,
            @JsonProperty(value = "cookies") final List<String> cookies) {
        this.token = token;
        this.assessmentId = assessmentId;
        this.forwardUrl = forwardUrl;
        this.directUrl = directUrl;
        this.language = language;
        this.cookies = cookies;
    }

    /**
     * Although it is declared after the constructor, this is a static field, so it is built once
     * at class initialization with all six values null.
     */
    public static final IntegrationInfo EMPTY =
            new IntegrationInfo(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

    public IntegrationInfo withToken(final String token) {
        return new IntegrationInfo(
                token,
                this.assessmentId,
                this.forwardUrl,
                this.directUrl,
                this.language,
                this.cookies);
    }

    public IntegrationInfo withCookies(final List<String> cookies) {
        return new IntegrationInfo(
                this.token,
                this.assessmentId,
                this.forwardUrl,
                this.directUrl,
                this.language,
                cookies);
    }

    public IntegrationInfo withAssessmentId(final String assessmentId) {
        return new IntegrationInfo(
                this.token,
                assessmentId,
                this.forwardUrl,
                this.directUrl,
                this.language,
                this.cookies);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IntegrationInfo that = (IntegrationInfo) o;
        // The fields are compared in a different order from hashCode, but the same set is used,
        // which is what keeps the two consistent.
        return Objects.equals(this.token, that.token) &&
                Objects.equals(this.forwardUrl, that.forwardUrl) &&
                Objects.equals(this.directUrl, that.directUrl) &&
                Objects.equals(this.assessmentId, that.assessmentId) &&
                Objects.equals(this.language, that.language) &&
                Objects.equals(this.cookies, that.cookies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.token, this.assessmentId, this.forwardUrl, this.directUrl, this.language, this.cookies);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("token", this.token);
        toStringHelper.add("assessmentId", this.assessmentId);
        toStringHelper.add("forwardUrl", this.forwardUrl);
        toStringHelper.add("directUrl", this.directUrl);
        toStringHelper.add("language", this.language);
        toStringHelper.add("cookies", this.cookies);
        return toStringHelper.toString();
    }
}
