/*
 * Models a question whose answer is a set of its own options, kept in insertion order, with an
 * optional exclusive option held in its constraints. Options must exist before an answer is set,
 * and each answer setter resolves incoming references or raw id strings against those options and
 * rejects unknown ones. The stored answer is a set of Option objects, handed out as references or
 * as a read-only view. The nested Factory builds the options and the exclusive-option constraint
 * from a RAS variable or runtime question node. The nested Converter turns the answered options
 * back into a RAS multiple-selection variable instance and wraps any runtime failure in a
 * ModelConversionException.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.MultipleSelectionVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A model representation of a multi-selection question.
 * <ul>
 * <li>Any number of the question's options may be selected as answer.</li>
 * <li>One question option may be "exclusive" among all other options.</li>
 * </ul>
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class MultiSelectionQuestion extends SelectionQuestion<Set<OptionReference>, MultiSelectionQuestionConstraints> {

    /**
     * Creates a new model question {@link Factory} for the given RAS core runtime {@code Question} node in a selected options context,
     * selecting any number of potential {@link Option} children.
     *
     * @param rasQuestionNode the runtime {@code com.weldatec.reflex.ras.runtime.api.questionnaire.Question} containing
     * the appropriate question data.
     * @return a {@link Factory} representing the given RAS runtime question, ready for customization and/or creation.
     */
    public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
        return new Factory(rasQuestionNode);
    }

    /**
     * Creates a new model question {@link Factory} for the given RAS core {@code MultiSelectionVariable}.
     *
     * @param rasAssessmentVariable the RAS assessment variable that shall be used to derive the model question from
     * @return a {@link Factory} representing the given RAS assessment variable adjusted to the model,
     * ready for customization and/or creation.
     */
    public static Factory from(MultiSelectionVariable rasAssessmentVariable) {
        return new Factory(rasAssessmentVariable);
    }

    /**
     * Created eagerly and final, so getConstraints never returns null and Factory can fill it in
     * place.
     */
    @JsonPropertyDescription("The constraints that apply to this question.")
    @JsonProperty
    private final MultiSelectionQuestionConstraints constraints = new MultiSelectionQuestionConstraints();

    /**
     * Holds resolved Option objects rather than references. It is deserialized as a LinkedHashSet
     * so the selection order from JSON is kept. Null means unanswered, and hasAnswer also treats
     * an empty set as unanswered.
     */
    @JsonPropertyDescription("The options that have been selected for an answer.")
    @JsonProperty
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<Option> answer;

    public MultiSelectionQuestion(String id) {
        super(id, QuestionnaireElementType.MULTI_SELECTION_QUESTION);
    }

    private MultiSelectionQuestion() {}

    @Override
    public MultiSelectionQuestionConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void setAnswer(Set<OptionReference> answer) {
        // A null set clears the answer without needing any options.
        if (answer == null) {
            this.answer = null;
            return;
        }
        // Any non-null answer, even an empty set, is rejected with IllegalStateException while the
        // question has no options.
        if (!hasOptions()) {
            throw new IllegalStateException("Answer may not be set for this question: Options must be set prior to setting an answer. [question:" + getId() + "]");
        }

        // The old answer is swapped for a fresh set and kept aside so a failure in the loop can
        // put it back. The new selection replaces the old one rather than merging with it.
        Set<Option> previousAnswer = initAnswer();

        for (OptionReference answeredOptionReference : answer) {
            Option answeredOption = getOption(answeredOptionReference);
            if (answeredOption == null) {
                // Restores the previous answer before throwing, so a rejected set leaves the
                // question as it was. For example, {a, x} with unknown x discards the already
                // added a and brings back the prior selection.
                this.answer = previousAnswer;
                throw new IllegalArgumentException("Illegal answer for this question: " + answeredOptionReference + " is not a valid option. [question:" + getId() + "]");
            }
            this.answer.add(getOption(answeredOptionReference));
        }
    }

    @JsonIgnore
    public void setAnswer(OptionReference... answer) {
        // Wraps the references in a LinkedHashSet, which keeps their order, and runs the same
        // validation as the set-based setter. Called with no arguments, it stores an empty
        // selection, for which hasAnswer is false.
        this.setAnswer(new LinkedHashSet<OptionReference>(Arrays.asList(answer)));
    }

    @Override
    public void setAnswer(Set<OptionReference> answer, AnswerModificationInfo answerModificationInfo) {
        // The answer is set first, so if it is rejected the exception skips the modification info
        // update.
        setAnswer(answer);
        setAnswerModificationInfo(answerModificationInfo);
    }

    @Override
    public boolean setAnswer(AnswerData answerData, Questionnaire context) {
        // A missing value clears the answer and counts as success.
        if (!answerData.hasValue()) {
            setAnswer((Set<OptionReference>)null);
            return true;
        }
        try {
            Set<OptionReference> selectedOptions = new LinkedHashSet<OptionReference>();
            // Each value is read as text and matched against option ids. The references are
            // collected first, so the stored answer changes only when every id is valid.
            for (CharSequence optionId : answerData.valueAsList(CharSequence.class)) {
                Option option = getOption(optionId.toString());
                if (option == null) {
                    // On an unknown id the method returns false with the message on answerData and
                    // leaves the current answer untouched.
                    answerData.setErrorMessage("Answer contains invalid selection option");
                    return false;
                }
                selectedOptions.add(option.asReference());
            }
            setAnswer(selectedOptions);
            return true;
        }
        catch (InvalidFormatException e) {
            // Only valueAsList can raise this here, when the value cannot be read as a list of
            // text; the answer is left unchanged.
            answerData.setErrorMessage("Invalid answer value format");
        }
        return false;
    }

    @Override
    public boolean setAnswer(AnswerData answerData) {
        return setAnswer(answerData, (Questionnaire) null);
    }

    @Override
    public void removeAnswer() {
        this.answer = null;
    }

    /**
     * Replaces the current answer with a new empty set.
     *
     * @return the answer that was set before.
     */
    private Set<Option> initAnswer() {
        // A caller that aborts must put the returned set back, as setAnswer does on an invalid
        // option.
        Set<Option> previousAnswer = this.answer;
        this.answer = Sets.newLinkedHashSet();
        return previousAnswer;
    }

    @Override
    public Set<OptionReference> getAnswer() {
        if (answer == null) {
            return null;
        }

        // Builds a fresh set of references in selection order on each call, so callers can change
        // it without touching the stored answer. Returns null when unanswered and an empty set for
        // an empty selection.
        Set<OptionReference> answeredOptionReferences = Sets.newLinkedHashSet();
        for (Option answeredOption : this.answer) {
            answeredOptionReferences.add(answeredOption.asReference());
        }
        return answeredOptionReferences;
    }

    public Set<Option> getAnswerAsOptions() {
        if (answer == null) {
            return null;
        }

        // Read-only view of the live set, not a copy, so it reflects later answer changes.
        return Collections.unmodifiableSet(answer);
    }

    @Override
    public boolean hasAnswer() {
        // An empty selection counts as no answer.
        return answer != null && !answer.isEmpty();
    }

    @Override
    public MultiSelectionQuestion.Converter convert() {
        return new MultiSelectionQuestion.Converter(this);
    }

    @Override
    void restoreMissingStaticDataFrom(Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);

        // The cast expects a question of the same type; any other type throws ClassCastException.
        MultiSelectionQuestion other = (MultiSelectionQuestion) question;

        // Only answered options get their static data restored, each from the option with the same
        // id in the other question. Options the other question lacks are left as they are.
        if (isAnswered()) {
            for (Option option : answer) {
                Option otherOption = other.getOption(option.getId());
                if (otherOption != null) {
                    option.restoreMissingStaticDataFrom(otherOption);
                }
            }
        }
    }

    public static final class Factory extends QuestionFactory<Factory, MultiSelectionQuestion, MultiSelectionVariable> {
        private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            super(rasQuestionNode);
        }

        private Factory(MultiSelectionVariable rasAssessmentVariable) {
            super(rasAssessmentVariable);
        }

        @Override
        protected MultiSelectionQuestion createQuestion() {
            MultiSelectionQuestion restQuestion = new MultiSelectionQuestion(questionnaireElementId());

            // Options must exist before the exclusive option is looked up below, because that
            // lookup goes through this question's options.
            restQuestion.setOptions(Option.from(rasAssessmentVariable.getOptionIds()).createList());

            MultiSelectionVariableConstraints rasConstraints = rasAssessmentVariable.getConstraints();
            Optional<SelectionOption> exclusiveOption = rasConstraints.getExclusiveOption();
            if (exclusiveOption.isPresent()) {
                SelectionOption rasExclusiveOption = exclusiveOption.get();
                // If the id matches no created option, the lookup yields null and
                // setExclusiveOption rejects it with IllegalArgumentException.
                restQuestion.getConstraints().setExclusiveOption(restQuestion.getOption(rasExclusiveOption.getId()));
            }

            Optional<String> exclusiveOptionViolationMessage = rasConstraints.getExclusiveOptionViolationMessage();
            if (exclusiveOptionViolationMessage.isPresent()) {
                restQuestion.getConstraints().setExclusiveOptionViolationMessage(exclusiveOptionViolationMessage.get());
            }

            return restQuestion;
        }

        @Override
        protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            Collection<SelectionOption> rasOptionsCausingSubQuestions = rasQuestionNode.getOptionsCausingSubQuestions();
            // Null or empty means no option triggers sub-questions, which is reported as null
            // rather than as an empty list.
            if (rasOptionsCausingSubQuestions == null || rasOptionsCausingSubQuestions.isEmpty()) {
                return null;
            }

            List<String> reflexiveOn = new ArrayList<String>();
            for (SelectionOption rasOption : rasOptionsCausingSubQuestions) {
                reflexiveOn.add(rasOption.getId());
            }

            // Sorted so the result does not depend on the collection's iteration order; for
            // example, ids c, a, b become a, b, c.
            Collections.sort(reflexiveOn);
            return reflexiveOn;
        }
    }

    public static final class Converter extends QuestionConverter<MultiSelectionQuestion, MultipleSelectionVariableInstance> {
        private Converter(MultiSelectionQuestion restQuestion) {
            super(restQuestion);
        }

        @Override
        public MultipleSelectionVariableInstance toRASAssessmentVariable() {
            try {
                // Stays null when there is no answer, so the RAS factory receives null rather than
                // an empty array.
                SelectionOption[] rasSelectionOptions = null;

                if (restQuestion.hasAnswer()) {
                    List<SelectionOption> rasSelectionOptionsList = new ArrayList<SelectionOption>();
                    for (OptionReference answeredOption : restQuestion.getAnswer()) {
                        // Each answered reference is checked against the current options again,
                        // and a mismatch throws and is wrapped below.
                        if (!restQuestion.hasOption(answeredOption)) {
                            throw new RuntimeException("Option '" + answeredOption + "' given as answer is not a valid option for question '" + restQuestion.getId() + "'.");
                        }

                        // The RAS option is built from the reference's string form.
                        rasSelectionOptionsList.add(new SelectionOption(answeredOption.toString()));

                    }

                    rasSelectionOptions = rasSelectionOptionsList.toArray(new SelectionOption[rasSelectionOptionsList.size()]);
                }
                return AssessmentVariableInstanceFactory.createMultipleSelectionVariable(toRASAssessmentVariableId(), toRASScope(), rasSelectionOptions);
            }
            catch (RuntimeException e) {
                // Any runtime failure, including the invalid-option check above, is rethrown as a
                // ModelConversionException that carries this question.
                throw new ModelConversionException(restQuestion, e);
            }
        }

    }
}
