/*
 * Wraps the top level of a questionnaire as an immutable value: the list of top-level Question
 * elements, a Meta object, and any unrecognized JSON fields kept in the inherited raw map. The two
 * withX methods return copies that change one part and share the rest by reference.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Questionnaire extends RawFieldsContainer<Questionnaire> {
    /**
     * Blank questionnaire with null questions and meta. The null raw argument becomes an empty
     * map, so its getRaw result is empty rather than null.
     */
    public static final Questionnaire EMPTY = new Questionnaire(null, null, null);

    @JsonPropertyDescription("The elements directly contained in this questionnaire.")
    public final List<Question> questions;

    public final Meta meta;

    public Questionnaire(@JsonProperty("questions") final List<Question> questions,
                         @JsonProperty("meta") final Meta meta,
                         @JsonProperty("__raw") final Map<String, Object> raw) {
        super(raw);
        this.questions = questions;
        this.meta = meta;
    }

    public Questionnaire withQuestions(final List<Question> questions) {
        return new Questionnaire(questions, meta, raw);
    }

    public Questionnaire withMeta(final Meta meta) {
        return new Questionnaire(questions, meta, raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if ((o == null) || (getClass() != o.getClass())) { return false; }
        final Questionnaire that = (Questionnaire) o;
        // Comparing the questions lists calls Question.equals on each element, so equality checks
        // the whole question tree.
        return Objects.equals(questions, that.questions) &&
               Objects.equals(meta, that.meta) &&
               Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(questions, meta, raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("questions", questions).add("meta", meta).add("raw", raw).toString();
    }
}
