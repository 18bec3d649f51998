/*
 * Models a question answered by choosing exactly one option, built from either a single-selection
 * or a boolean RAS variable and converted back into the matching variable instance. The static
 * from methods pick a factory by variable type. DefaultFactory copies the variable's option ids,
 * while BooleanFactory makes two options with ids Yes and No. Answers are resolved against the
 * option list and stored as the Option itself, so options must be set before any answer. On the
 * way back, Converter emits a boolean instance only when wasCreatedFromBooleanAssessmentVariable
 * confirms the Yes/No shape, and a single-selection instance otherwise.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.BooleanAssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.SingleSelectionVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A single selection question.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SingleSelectionQuestion extends SelectionQuestion<OptionReference, QuestionConstraints> {

	/**
	 * Chooses the factory by the runtime type of the node's variable. Any other type, including a
	 * null variable, falls through to the IllegalArgumentException.
	 */
	public static Factory<?, ?> from(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
		AssessmentVariable rasAssessmentVariable = rasQuestionNode.getVariable();
		if (rasAssessmentVariable instanceof SingleSelectionVariable) {
			return new DefaultFactory(rasQuestionNode);
		}
		if (rasAssessmentVariable instanceof BooleanVariable) {
			return new BooleanFactory(rasQuestionNode);
		}
		throw new IllegalArgumentException("Illegal RAS question node.");
	}

	public static DefaultFactory from(SingleSelectionVariable rasAssessmentVariable) {
		return new DefaultFactory(rasAssessmentVariable);
	}

	public static BooleanFactory from(BooleanVariable rasAssessmentVariable) {
		return new BooleanFactory(rasAssessmentVariable);
	}

	/**
	 * Final and created in both constructors, so getConstraints never returns null.
	 */
	@JsonPropertyDescription("The constraints that apply to this question.")
	@JsonProperty
	private final QuestionConstraints constraints;

	/**
	 * Holds the matching Option from this question's own list, not the reference passed to
	 * setAnswer; null means unanswered.
	 */
	@JsonPropertyDescription("The option that has been selected for an answer.")
	@JsonProperty
	private Option answer;

	public SingleSelectionQuestion(String id) {
		super(id, QuestionnaireElementType.SINGLE_SELECTION_QUESTION);
		this.constraints = new QuestionConstraints();
	}

	@SuppressWarnings("unused")
	private SingleSelectionQuestion() {
		this.constraints = new QuestionConstraints();
	}

	@Override
	public QuestionConstraints getConstraints() {
		return constraints;
	}

	@Override
	public void setAnswer(OptionReference answer) {
		// A null reference clears the answer. A non-null one must resolve to an existing option,
		// otherwise an exception is thrown and the previous answer is kept.
		if (answer == null) {
			this.answer = null;
		} else {
			if (!hasOptions()) {
				throw new IllegalStateException(
						"Answer may not be set for this question: Options must be set prior to setting an answer. [question:"
								+ getId() + "]");
			}
			Option optionAnswer = getOption(answer);
			if (optionAnswer == null) {
				throw new IllegalArgumentException("Illegal answer for this question: " + answer
						+ " is not a valid option. [question:" + getId() + "]");
			}
			this.answer = optionAnswer;
		}
	}

	@Override
	public void setAnswer(OptionReference answer, AnswerModificationInfo answerModificationInfo) {
		// The answer is set first, so when it is rejected with an exception the modification info
		// is left unchanged.
		setAnswer(answer);
		setAnswerModificationInfo(answerModificationInfo);
	}

	@Override
	public boolean setAnswer(AnswerData answerData, Questionnaire context) {
		if (!answerData.hasValue()) {
			// An empty value clears the answer and counts as success.
			setAnswer((OptionReference) null);
			return true;
		}

		try {
			String optionId = answerData.valueAsString();
			// Looks the option up by its id string. An id that names no option, for example "c"
			// when only "a" and "b" exist, yields false with an error message.
			Option option = getOption(optionId);
			if (option == null) {
				answerData.setErrorMessage("Answer does not denote a valid selection option");
				return false;
			}
			// Passes back through setAnswer(OptionReference), so the option is resolved again
			// against the option list before it is stored.
			setAnswer(option.asReference());
			return true;
		} catch (InvalidFormatException e) {
			answerData.setErrorMessage("Invalid answer value format");
			return false;
		}
	}

	@Override
	public boolean setAnswer(AnswerData answerData) {
		return setAnswer(answerData, (Questionnaire) null);
	}

	@Override
	public void removeAnswer() {
		this.answer = null;
	}

	@Override
	public OptionReference getAnswer() {
		// Converts the stored option to a reference on each call; null when unanswered.
		if (answer == null) {
			return null;
		} else {
			return answer.asReference();
		}
	}

	public Option getAnswerAsOption() {
		return answer;
	}

	@Override
	public boolean hasAnswer() {
		return answer != null;
	}

	/**
	 * All four checks must pass: RAS mapping metadata exists, its source type equals the simple
	 * name "BooleanVariable", there are exactly two options, and their ids are Yes and No. For
	 * example, a question from BooleanFactory with one extra option added would fail the size
	 * check and be converted as a single selection.
	 */
	public boolean wasCreatedFromBooleanAssessmentVariable() {
		QuestionMappingInfo questionMappingInfo = getMetadataInfo(AbstractMetadataContainingModelObject.MetadataNamespace.RAS,
				QuestionMappingInfo.class);
		if (questionMappingInfo == null) {
			return false;
		}
		
		String sourceAssessmentVariableType = questionMappingInfo.getSourceAssessmentVariableType();
		if (sourceAssessmentVariableType == null) {
			return false;
		}

		if (! BooleanVariable.class.getSimpleName().equals(sourceAssessmentVariableType)) {
			return false;
		}
		
		List<Option> options = getOptions();
		if (options.size() != 2) {
			return false;
		}
		
		if (! hasOption(Option.ID.Yes.name())) {
			return false;
		}
		if (! hasOption(Option.ID.No.name())) {
			return false;
		}
		
		return true;
	}

	@Override
	public Converter convert() {
		return new Converter(this);
	}

	@Override
	void restoreMissingStaticDataFrom(Question<?, ?> question) {
		// The caller must pass a SingleSelectionQuestion, otherwise the cast throws
		// ClassCastException. The answered option takes missing static data from the option with
		// the same id in the other question; if there is no such option, nothing is restored.
		super.restoreMissingStaticDataFrom(question);

		SingleSelectionQuestion other = (SingleSelectionQuestion) question;

		if (isAnswered()) {
			Option otherOption = other.getOption(answer.getId());
			if (otherOption != null) {
				answer.restoreMissingStaticDataFrom(otherOption);
			}
		}
	}

	/**
	 * F is the concrete factory type, passed through to QuestionFactory for its typed builder, and
	 * V is the RAS variable type that factory accepts.
	 */
	public static abstract class Factory<F extends QuestionFactory<?, SingleSelectionQuestion, V>, V extends AssessmentVariable>
			extends QuestionFactory<F, SingleSelectionQuestion, V> {

		protected Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			super(rasQuestionNode);
		}

		protected Factory(V rasAssessmentVariable) {
			super(rasAssessmentVariable);
		}
	}

	public static final class DefaultFactory
			extends Factory<DefaultFactory, SingleSelectionVariable> {

		private DefaultFactory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			super(rasQuestionNode);
		}

		private DefaultFactory(SingleSelectionVariable rasAssessmentVariable) {
			super(rasAssessmentVariable);
		}

		@Override
		protected SingleSelectionQuestion createQuestion() {
			SingleSelectionQuestion restQuestion = new SingleSelectionQuestion(questionnaireElementId());
			// Options are created from the variable's option ids in the order the variable returns
			// them.
			restQuestion.setOptions(Option.from(rasAssessmentVariable.getOptionIds()).createList());
			return restQuestion;
		}

		@Override
		protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			// Returns null rather than an empty list when no option causes sub-questions. Ids are
			// sorted, so {"b","a"} becomes ["a","b"].
			Collection<SelectionOption> rasOptionsCausingSubQuestions = rasQuestionNode.getOptionsCausingSubQuestions();
			if ((rasOptionsCausingSubQuestions == null) || rasOptionsCausingSubQuestions.isEmpty()) {
				return null;
			}
			List<String> reflexiveOn = new ArrayList<String>();
			for (SelectionOption rasOption : rasOptionsCausingSubQuestions) {
				reflexiveOn.add(rasOption.getId());
			}
			Collections.sort(reflexiveOn);
			return reflexiveOn;
		}
	}

	public static final class BooleanFactory
			extends Factory<BooleanFactory, BooleanVariable> {

		private BooleanFactory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			super(rasQuestionNode);
		}

		private BooleanFactory(BooleanVariable rasAssessmentVariable) {
			super(rasAssessmentVariable);
		}

		@Override
		protected SingleSelectionQuestion createQuestion() {
			SingleSelectionQuestion restQuestion = new SingleSelectionQuestion(questionnaireElementId());
			// The true option gets id Yes and the false option gets id No, which is the shape
			// wasCreatedFromBooleanAssessmentVariable and the converter test for.
			restQuestion.addOption(Option.from(rasAssessmentVariable.getTrueOption())
					.usingId(Option.ID.Yes)
					.create());
			restQuestion.addOption(Option.from(rasAssessmentVariable.getFalseOption())
					.usingId(Option.ID.No)
					.create());
			return restQuestion;

		}

		@Override
		protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			Collection<SelectionOption> rasOptionsCausingSubQuestions = rasQuestionNode.getOptionsCausingSubQuestions();
			if ((rasOptionsCausingSubQuestions == null) || rasOptionsCausingSubQuestions.isEmpty()) {
				return null;
			}
			List<String> reflexiveOn = new ArrayList<String>();
			for (SelectionOption rasOption : rasOptionsCausingSubQuestions) {
				// Boolean.valueOf is true only for "true", ignoring case, so any other id,
				// including null, maps to No. For ids "true" and "false" the sorted result is
				// ["No","Yes"].
				if (Boolean.valueOf(rasOption.getId())) {
					reflexiveOn.add(Option.ID.Yes.name());
				} else {
					reflexiveOn.add(Option.ID.No.name());
				}
			}
			Collections.sort(reflexiveOn);
			return reflexiveOn;
		}
	}

	public static final class Converter extends QuestionConverter<SingleSelectionQuestion, AssessmentVariableInstance<?>> {

		private Converter(SingleSelectionQuestion restQuestion) {
			super(restQuestion);
		}

		@Override
		public AssessmentVariableInstance<?> toRASAssessmentVariable() {
			// Any RuntimeException from either path, including the invalid-answer one below, is
			// wrapped in a ModelConversionException that names this question.
			try {
				if (restQuestion.wasCreatedFromBooleanAssessmentVariable()) {
					return toRASBooleanAssessmentVariable();
				} else {
					return toRASSingleSelectionVariable();
				}
			} catch (RuntimeException e) {
				throw new ModelConversionException(restQuestion, e);
			}
		}

		private BooleanAssessmentVariableInstance toRASBooleanAssessmentVariable() {
			Boolean value = null;
			// Yes maps to TRUE and No to FALSE. No answer, or an option that cannot be found,
			// leaves the value null.
			if (restQuestion.hasAnswer()) {
				Option answeredOption = restQuestion.getOption(restQuestion.getAnswer());
				if (answeredOption != null) {
					if (Option.ID.Yes.name().equals(answeredOption.getId())) {
						value = Boolean.TRUE;
					}
					if (Option.ID.No.name().equals(answeredOption.getId())) {
						value = Boolean.FALSE;
					}
				}
			}
			return AssessmentVariableInstanceFactory.createBooleanVariable(toRASAssessmentVariableId(),
					toRASScope(),
					value);
		}

		private SingleSelectionVariableInstance toRASSingleSelectionVariable() {
			SelectionOption selectionOption = null;
			if (restQuestion.hasAnswer()) {
				OptionReference selectionOptionRef = restQuestion.getAnswer();
				// The SelectionOption is built from the answer reference's string form before the
				// option check. An answer that is not among the options throws, and the throw is
				// wrapped above.
				selectionOption = new SelectionOption(restQuestion.getAnswer().toString());
				if (! restQuestion.hasOption(selectionOptionRef)) {
					throw new RuntimeException("Option '" + selectionOptionRef + "' given as answer is not a valid option for question '" + restQuestion.getId() + "'.");
				}
			}
			return AssessmentVariableInstanceFactory.createSingleSelectionVariable(toRASAssessmentVariableId(),
					toRASScope(),
					selectionOption);
		}
	}
}
