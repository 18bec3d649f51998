/*
 * Carries the input needed to start an assessment: a language, an optional subject, provided data
 * and a pagination mode, plus extra JSON fields that go to the RawFieldsContainer superclass.
 * Instances are immutable. Callers build them from JSON through the annotated constructor, or
 * start at EMPTY and chain the with methods, each of which returns a fresh copy with one field
 * replaced. equals, hashCode and toString all cover the same five values, raw included, so two
 * objects that differ only in extra fields are not equal.
 */
package com.weldatec.reflex.cep.model.integration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.ProvidedData;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.Objects;

@ApiModel(description =
        "A model for all data required to initialize an assessment.")
public final class AssessmentInitialization extends RawFieldsContainer<AssessmentInitialization> {

    @JsonPropertyDescription(
            "The language code that should be used for this assessment. The " +
                    "specified language must be supported by the knowledgebase for the given product.")
    public final String language;

    @JsonPropertyDescription(
            "The subject that should be used to authorize a user token against " +
                    "this assessment. If this field is left empty, the CEP will create a token that can only " +
                    "be used for this assessment and return it in the IntegrationInfo.cookies object.")
    public final String subject;

    public final ProvidedData provided;

    @JsonPropertyDescription(
            "The paginationMode that should be used to display the " +
                    "assessment questionnaire in the Browser. Defaults to 'Questionnaire'")
    public final PaginationMode paginationMode;

    /**
     * Jackson maps the JSON strings 'Questionnaire' and 'QuestionGroup' to these constants by
     * name, so renaming a constant changes the accepted wire value.
     */
    public enum PaginationMode {
        Questionnaire,
        QuestionGroup
    }

    /**
     * Every field is null here, including language despite its required flag, because the
     * constructor does no checking. For example, EMPTY.withLanguage("de") yields language "de"
     * while subject, provided, paginationMode and raw stay null.
     */
    public static final AssessmentInitialization EMPTY =
            new AssessmentInitialization(null, null, null, null, null);

    /**
     * Each with method copies the other four values, raw included, into a new instance and leaves
     * this one untouched. A field added to the class must be passed through all four, or it is
     * dropped on every copy.
     */
    public AssessmentInitialization withLanguage(final String language) {
        return new AssessmentInitialization(
                language,
                this.subject,
                this.provided,
                this.paginationMode,
                this.raw);
    }

    public AssessmentInitialization withSubject(final String subject) {
        return new AssessmentInitialization(
                this.language,
                subject,
                this.provided,
                this.paginationMode,
                this.raw);
    }

    public AssessmentInitialization withProvided(final ProvidedData provided) {
        return new AssessmentInitialization(
                this.language,
                this.subject,
                provided,
                this.paginationMode,
                this.raw);
    }

    public AssessmentInitialization withPaginationMode(final PaginationMode paginationMode) {
        return new AssessmentInitialization(
                this.language,
                this.subject,
                this.provided,
                paginationMode,
                this.raw);
    }

    /**
     * The required flag on language applies to JSON binding only, and a missing paginationMode
     * stays null here; no default is substituted. The map under the __raw key goes to the
     * superclass before the class's own fields are set.
     */
    public AssessmentInitialization(
            @JsonProperty(value = "language", required = true) final String language,
            @JsonProperty(value = "subject") final String subject,
            @JsonProperty(value = "provided") final ProvidedData provided,
            @JsonProperty(value = "paginationMode") final PaginationMode paginationMode,
            @JsonProperty(value = "__raw") final Map<String, Object> raw) {
        super(raw);
        this.language = language;
        this.subject = subject;
        this.provided = provided;
        this.paginationMode = paginationMode;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AssessmentInitialization that = (AssessmentInitialization) o;
        return Objects.equals(this.language, that.language) &&
                Objects.equals(this.subject, that.subject) &&
                Objects.equals(this.provided, that.provided) &&
                Objects.equals(this.paginationMode, that.paginationMode) &&
                Objects.equals(this.raw, that.raw);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(this.language, this.subject, this.provided, this.paginationMode, this.raw);
    }

    @Override
    public String toString() {
        // Guava renders this as, for example, AssessmentInitialization{language=de, subject=null,
        // ...}, printing null values as null.
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("language", this.language);
        toStringHelper.add("subject", this.subject);
        toStringHelper.add("provided", this.provided);
        toStringHelper.add("paginationMode", this.paginationMode);
        toStringHelper.add("raw", this.raw);
        return toStringHelper.toString();
    }
}
