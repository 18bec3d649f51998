/*
 * Represents one element of a questionnaire tree as an immutable value. It holds identity and
 * display text, the answer with its state and modification info, validation messages, search
 * settings, and two lists of child Question elements, which let a questionnaire nest to any depth.
 * Jackson builds it through the annotated constructor, and any JSON property it does not name is
 * kept in the inherited raw map and written back out. Each withX method rebuilds the whole object
 * with one argument replaced, sharing all other references (child lists and raw map included) with
 * the source. equals, hashCode and toString cover all nineteen values and recurse into child
 * questions.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Model for a Question in a Questionnaire.
 * This type may required further fields that are relevant for the RAS.
 */
@ApiModel(description = "Model for a Question in a Questionnaire. This type may required further fields that are relevant for the RAS.")
public final class Question extends RawFieldsContainer<Question> {
    /**
     * Not checked for uniqueness here. equals compares it like any other field, so two questions
     * with the same id but different captions are unequal.
     */
    @JsonPropertyDescription("The globally unique ID of this questionnaire element.")
    public final String id;

    @JsonPropertyDescription("The text to be displayed for this questionnaire element.")
    public final String caption;

    /**
     * A Boolean wrapper, so besides true and false it can be null when the JSON leaves the
     * property out.
     */
    @JsonPropertyDescription("The flag is its a new question or not")
    public final Boolean isNew;

    /**
     * Drives isAssessmentFactorGroup. Any other value is kept as given, without validation.
     */
    @JsonPropertyDescription("The type of this questionnaire element.")
    public final String type;

    /**
     * Object because the answer's shape depends on type. Jackson fills it with the plain JSON
     * value, such as a string, number, list or map.
     */
    @JsonPropertyDescription("The answer of this questionnaire element. The type of this field depends on the questions type.")
    public final Object answer;

    /**
     * Stored exactly as given. Neither the constructor nor withAnswerState checks the transitions
     * the description refers to.
     */
    @JsonPropertyDescription("The answering state of the question, specifying whether an answer was given - and if it was given whether it is valid or invalid. Possible states and transition between states apply according to the state model shown in the following diagram.")
    public final AnswerState answerState;

    @JsonPropertyDescription("Information about the modification of the answer given to this question.")
    public final AnswerModificationInfo answerModification;

    @JsonPropertyDescription("The role to which the question is assigned to, indicating who is intended to answer this question.")
    public final String assignedTo;

    /**
     * A list of plain strings kept by reference. null and an empty list are different values for
     * equals and hashCode.
     */
    @JsonPropertyDescription("A list of declarative statements for this question. Declarative statements are only supported for 'valid' risk assessments. In case of a validation failure (invalid risk assessment) no declarative statements are delivered.")
    public final List<String> declarativeStatements;

    /**
     * Holds ValidationMessage objects for this question only; child questions carry their own
     * lists.
     */
    @JsonPropertyDescription("A list of possible validation/conflict messages for this question.")
    public final List<ValidationMessage> messages;

    /**
     * questions and elements both hold child Question objects, so a tree can branch through either
     * list. Both lists are compared, hashed and printed recursively.
     */
    @JsonPropertyDescription("The child elements directly contained in this questionnaire element.")
    public final List<Question> questions;

    @JsonPropertyDescription("The nested questions that this structure contains.")
    public final List<Question> elements;

    /**
     * scope is a plain String with no check on its value. Because the field is final, withScope
     * returns a copy rather than changing this instance.
     */
    @JsonPropertyDescription("The logical scope that this questionnaire element is defined in.")
    public final String scope;

    @JsonPropertyDescription("If this Question is a context sensitive assessment factor search question, this field will be filled with the context question ids.")
    public final List<String> searchContextQuestions;

    /**
     * Used when searching for assessment factors to add as answers. It is independent of id, and
     * withSearchId changes it without touching id.
     */
    @JsonPropertyDescription("The ID of this question that must be specified when searching for assessment factors that are to be added as\n" +
            "* answers to this question.")
    public final String searchId;

    /**
     * Free text with no check against type, so a unit on a non-number question is stored like any
     * other.
     */
    @JsonPropertyDescription("The optional unit of this (number) question.")
    public final String unit;

    /**
     * Boolean wrapper, so null is kept apart from false in equals and hashCode.
     */
    @JsonPropertyDescription("Indicating if the answer for the question has been initially set by performing a product change request")
    public final Boolean initialAnswerByProductChange;

    /**
     * Bound from the 'meta' JSON property through the constructor. It takes part in equals,
     * hashCode and toString like every other field.
     */
    public final Meta meta;

    /**
     * Constant names are lower case and are used as-is by Jackson's default enum mapping, so the
     * JSON values are 'absent', 'missing', 'valid', 'invalid' and 'incomplete'. Renaming a
     * constant changes the wire format.
     */
    public enum AnswerState {
        absent,
        missing,
        valid,
        invalid,
        incomplete
    }

    /**
     * Blank question with all eighteen fields null and an empty raw map. Copies derived from it
     * with withX share that one raw map instance.
     */
    public static final Question EMPTY = new Question(null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null);

    /**
     * Parameter order differs from the field declaration order (for example, answerModification
     * comes before answerState here). Every positional call in the withX methods must follow this
     * list, not the fields above.
     */
    public Question(@JsonProperty("id") final String id,
                    @JsonProperty("caption") final String caption,
                    @JsonProperty("isNew") final Boolean isNew,
                    @JsonProperty("answer") final Object answer,
                    @JsonProperty("answerModification") final AnswerModificationInfo answerModification,
                    @JsonProperty("answerState") final AnswerState answerState,
                    @JsonProperty("assignedTo") final String assignedTo,
                    @JsonProperty("type") final String type,
                    @JsonProperty("declarativeStatements") final List<String> declarativeStatements,
                    @JsonProperty("questions") final List<Question> questions,
                    @JsonProperty("elements") final List<Question> elements,
                    @JsonProperty("messages") final List<ValidationMessage> messages,
                    @JsonProperty("scope") final String scope,
                    @JsonProperty("searchContextQuestions") final List<String> searchContextQuestions,
                    @JsonProperty("searchId") final String searchId,
                    @JsonProperty("meta") final Meta meta,
                    @JsonProperty("unit") final String unit,
                    @JsonProperty("initialAnswerByProductChange") final Boolean initialAnswerByProductChange,
                    @JsonProperty("__raw") final Map<String, Object> raw) {
        // The base constructor turns a null raw map into a new empty LinkedHashMap; a non-null map
        // is kept by reference, not copied.
        super(raw);
        this.id = id;
        this.caption = caption;
        this.isNew = isNew;
        this.answer = answer;
        this.answerModification = answerModification;
        this.answerState = answerState;
        this.assignedTo = assignedTo;
        this.type = type;
        this.declarativeStatements = declarativeStatements;
        this.questions = questions;
        this.elements = elements;
        this.messages = messages;
        this.scope = scope;
        this.searchContextQuestions = searchContextQuestions;
        this.searchId = searchId;
        this.meta = meta;
        this.unit = unit;
        // The last field set. No validation follows, so an instance can hold any mix of nulls, as
        // EMPTY does.
        this.initialAnswerByProductChange = initialAnswerByProductChange;
    }

    /**
     * JsonIgnore keeps this derived check out of the JSON. Without it, Jackson could treat the
     * is-prefixed getter as a boolean property named assessmentFactorGroup.
     */
    @JsonIgnore
    public boolean isAssessmentFactorGroup(){
        // The match is exact and case sensitive: type 'assessment-factor-group' gives true, while
        // null, 'Assessment-Factor-Group' or any other value gives false.
        return type != null && "assessment-factor-group".equals(type);
    }

    /**
     * Like every withX below, passes the other eighteen current values through unchanged. The
     * parameter shadows the field of the same name, so the bare name scope here is the new value.
     */
    public Question withScope(final String scope) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Adjacent String parameters such as id and caption, or assignedTo and type, would still
     * compile if swapped, so a misordered argument list here would silently mix up fields.
     */
    public Question withId(final String id) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Changes only searchId. searchContextQuestions stays as it was, so the two search fields can
     * be set in either order.
     */
    public Question withSearchId(final String searchId) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * The parameter type shadows the field, so the bare name type in the argument list is the new
     * value. For example, withType("assessment-factor-group") makes isAssessmentFactorGroup return
     * true on the copy.
     */
    public Question withType(final String type) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Replaces only the answer. answerState and answerModification are carried over unchanged and
     * are not recalculated here.
     */
    public Question withAnswer(final Object answer) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Sets the state alone, with no check that it fits the current answer. Any of the five
     * AnswerState values, or null, is accepted.
     */
    public Question withAnswerState(final AnswerState answerState) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * AnswerModificationInfo is stored by reference and compared with its own equals in
     * Question.equals.
     */
    public Question withAnswerModification(final AnswerModificationInfo answerModification) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * assignedTo is the seventh argument and type the eighth. Both are Strings, so keeping this
     * order is what stops a role from being stored as the type.
     */
    public Question withAssignedTo(final String assignedTo) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * The new list is stored by reference. questions and elements are both List<Question> and sit
     * next to each other in the constructor, so their order in this call matters.
     */
    public Question withQuestions(final List<Question> questions) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Replaces only elements and carries the questions list over. A question with two entries in
     * questions and none in elements still has those two after withElements is called.
     */
    public Question withElements(final List<Question> elements) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Holds the ids of the context questions for a search question. The list is stored as given,
     * so null stays null.
     */
    public Question withSearchContextQuestions(final List<String> searchContextQuestions) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * meta is the sixteenth argument, placed between searchId and unit in the constructor although
     * it is declared last among the fields.
     */
    public Question withMeta(final Meta meta) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * unit sits between meta and initialAnswerByProductChange, whose types differ from String, so
     * a misplaced unit here would fail to compile.
     */
    public Question withUnit(final String unit) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * The parameter is named initialAnswer rather than after the field. Unlike the other withX
     * methods, the call therefore passes initialAnswer where the field name would otherwise be.
     */
    public Question withInitialAnswerByProductChange(final Boolean initialAnswer) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswer,
                            raw);
    }

    /**
     * Swaps the whole raw map. Passing null gives the copy a new empty map through the base
     * constructor. A non-null map is shared with the caller, so changes the caller later makes to
     * it show through the copy's getRaw view.
     */
    public Question withRaw(final Map<String, Object> raw) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * isNew is a Boolean, so null, true and false are three distinct values for equals.
     * withIsNew(null) yields a copy unequal to one with false.
     */
    public Question withIsNew(final Boolean isNew) {
        return new Question(id,
                            caption,
                            isNew,
                            answer,
                            answerModification,
                            answerState,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    /**
     * Compares all nineteen values. Child lists go through List.equals, which calls
     * Question.equals on each pair, so two trees are equal only when every nested question matches
     * in order.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if ((o == null) || (getClass() != o.getClass())) { return false; }
        final Question question = (Question) o;
        return Objects.equals(id, question.id) &&
               Objects.equals(caption, question.caption) &&
               Objects.equals(isNew, question.isNew) &&
               Objects.equals(answer, question.answer) &&
               Objects.equals(answerState, question.answerState) &&
               Objects.equals(answerModification, question.answerModification) &&
               Objects.equals(assignedTo, question.assignedTo) &&
               Objects.equals(type, question.type) &&
               Objects.equals(declarativeStatements, question.declarativeStatements) &&
               Objects.equals(questions, question.questions) &&
               Objects.equals(elements, question.elements) &&
               Objects.equals(messages, question.messages) &&
               Objects.equals(scope, question.scope) &&
               Objects.equals(searchContextQuestions, question.searchContextQuestions) &&
               Objects.equals(searchId, question.searchId) &&
               Objects.equals(meta, question.meta) &&
               Objects.equals(unit, question.unit) &&
               Objects.equals(initialAnswerByProductChange, question.initialAnswerByProductChange) &&
               Objects.equals(raw, question.raw);
    }

    @Override
    public int hashCode() {
        // Hashes the same nineteen values as equals, recursing into child lists, so the cost grows
        // with the size of the whole subtree.
        return Objects.hash(id,
                            caption,
                            isNew,
                            answer,
                            answerState,
                            answerModification,
                            assignedTo,
                            type,
                            declarativeStatements,
                            questions,
                            elements,
                            messages,
                            scope,
                            searchContextQuestions,
                            searchId,
                            meta,
                            unit,
                            initialAnswerByProductChange,
                            raw);
    }

    @Override
    public String toString() {
        // Prints every value including the nested question lists, so the output for a deep
        // questionnaire holds the text of all descendants.
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("caption", caption)
                          .add("isNew", isNew)
                          .add("answer", answer)
                          .add("answerState", answerState)
                          .add("answerModification", answerModification)
                          .add("assignedTo", assignedTo)
                          .add("type", type)
                          .add("declarativeStatements", declarativeStatements)
                          .add("questions", questions)
                          .add("elements", elements)
                          .add("messages", messages)
                          .add("scope", scope)
                          .add("searchContextQuestions", searchContextQuestions)
                          .add("searchId", searchId)
                          .add("meta", meta)
                          .add("unit", unit)
                          .add("initialAnswerByProductChange", initialAnswerByProductChange)
                          .add("raw", raw)
                          .toString();
    }
}
