package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.DateAssessmentVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

/**
 * This class represents a {@linkplain DatePrecision variable precision date question} of an
 * assessment questionnaire.
 * <br>
 * <br>
 * Date answers are all expected to be provided in ISO 8601 format, i.e. of the form
 * <code>YYYY-MM-ddTHH:mm:ss.ffZ</code>. Further, the answer precision must be compatible to the
 * precision required by this question, see {@link DatePrecision#canBeReducedTo(DatePrecision)}.
 *
 * @see DatePrecision
 *
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class DateQuestion extends Question<String, DateQuestionConstraints> {

    /**
     * Creates a corresponding REST question of the given RAS question node.
     *
     * @param rasQuestionNode
     *         the RAS question node represented by the REST question to create
     * @return the corresponding REST question representing the given RAS question node
     *
     * @see Factory#createQuestion()
     */
    public static Factory from(final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
        return new Factory(rasQuestionNode);
    }

    /**
     * Creates a corresponding REST question of the given RAS variable.
     *
     * @param rasAssessmentVariable
     *         the RAS assessment variable represented by the REST question to create
     * @return the corresponding REST question representing the given RAS variable
     *
     * @see Factory#createQuestion()
     */
    public static Factory from(final DateVariable rasAssessmentVariable) {
        return new Factory(rasAssessmentVariable);
    }

    //------------------------------------------
    // Answer specific data
    //------------------------------------------

    @JsonPropertyDescription("The date that has been given for an answer to this question.")
    @JsonProperty
    private String answer;

    @JsonPropertyDescription("The precision with which the date {@linkplain #answer} has been provided.")
    @JsonProperty
    private DatePrecision precision;

    /**
     * The precision of the answer must be compatible with this precision, i.e. even if the answer precision is more
     * precise, this question would still accept the answer.
     */
    public DateQuestion(String id, DatePrecision precision) {
        super(id, QuestionnaireElementType.DATE_QUESTION);
        this.precision = precision;
    }

    /**
     * Used for deserialization.
     */
    @SuppressWarnings("UnusedDeclaration")
    private DateQuestion() {
    }

    @Override
    public void setAnswer(final String answer) {
        this.answer = answer;
    }

    @Override
    public void setAnswer(
        final String answer,
        final AnswerModificationInfo answerModificationInfo
    ) {
        setAnswer(answer);
        setAnswerModificationInfo(answerModificationInfo);
    }

    /**
     * This method considers the {@linkplain #getPrecision() precision} of <i>this</i> question in order to determine
     * if the value provided in the <code>answerData</code> can be accepted, i.e. if its precision
     * {@linkplain DatePrecision#canBeReducedTo(DatePrecision) can be reduced to} {@linkplain #getPrecision()}.
     */
    @Override
    public boolean setAnswer(AnswerData answerData, Questionnaire context) {
        // An answer without a value clears the stored answer and still counts as accepted.
        if (!answerData.hasValue()) {
            setAnswer((String) null);
            return true;
        }

        try {
            final String answerDate;
            answerDate = answerData.valueAsString();

            final DatePrecision answerPrecision;
            // A string whose precision cannot be inferred is rejected here with an error on the
            // answer data, and the stored answer is left as it was.
            try {
                answerPrecision = DatePrecision.inferFromISO8601(answerDate);
            } catch (IllegalArgumentException e) {
                answerData.setErrorMessage("Invalid date format", e);
                return false;
            }

            // An exact precision match is stored unchanged; a finer answer is cut down to this
            // question's precision before storing, so the stored answer always carries the
            // question's precision.
            if (precision == answerPrecision) {
                setAnswer(answerDate);
                return true;
            } else if (answerPrecision.canBeReducedTo(precision)) {
                final String reducedAnswerDate = precision.reducePrecision(answerDate, answerPrecision);
                setAnswer(reducedAnswerDate);
                return true;
            }
            // Reaching this point means the answer is coarser than the question requires; it is
            // rejected and the previous answer is kept.
            answerData.setErrorMessage("Mismatching date precisions");
            return false;
        } catch (InvalidFormatException e) {
            answerData.setErrorMessage("Invalid date format", e);
            return false;
        }
    }

    @Override
    public boolean setAnswer(AnswerData answerData) {
        // Passes no questionnaire context; the date check above never reads it.
        return setAnswer(answerData, null);
    }

    @Override
    public void removeAnswer() {
        answer = null;
    }

    @Override
    public String getAnswer() {
        return answer;
    }

    /**
     * Parses the answer using the precision of this question.
     *
     * @return the answer as date, or <code>null</code> if there is no answer
     */
    public ZonedDateTime getAnswerAsDate() {
        // Parsing assumes the stored string has this question's precision, which
        // setAnswer(AnswerData, Questionnaire) ensures; a string set directly through
        // setAnswer(String) is not checked.
        if (answer == null)
            return null;
        return precision.parseISO8601Date(answer);
    }

    @Override
    @JsonIgnore
    public boolean hasAnswer() {
        // An empty string counts as no answer, although getAnswerAsDate would still try to parse
        // it.
        return answer != null && !answer.isEmpty();
    }

    @Override
    public boolean mayBePartiallyAnswered() {
        // A date is a single value, so it is either fully answered or not answered.
        return false;
    }

    //------------------------------------------
    // Question data
    //------------------------------------------

    public DatePrecision getPrecision() {
        return precision;
    }

    @JsonPropertyDescription("The constraints that apply to this question.")
    @JsonProperty
    private final DateQuestionConstraints constraints = new DateQuestionConstraints();

    @Override
    public DateQuestionConstraints getConstraints() {
        return this.constraints;
    }

    /**
     * Creates a converter for this question, enabling the conversion of this question to its corresponding RAS type.
     *
     * @return a converter for this question
     *
     * @see Converter#toRASAssessmentVariable()
     */
    @Override
    public Converter convert() {
        return new Converter(this);
    }

    @Override
    void restoreMissingStaticDataFrom(Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);
        // The cast assumes the caller only passes a question of the same type; any other type
        // raises ClassCastException.
        DateQuestion other = (DateQuestion)question;
        // Only fills a missing precision, so a precision sent by the client is never overwritten.
        if (precision == null) {
            precision = other.precision;
        }
    }

    /**
     * A {@link QuestionConverter} implementation for {@link DateQuestion REST date questions}.
     *
     */
    public static final class Converter extends QuestionConverter<DateQuestion, DateAssessmentVariableInstance> {

        private Converter(final DateQuestion restQuestion) {
            super(restQuestion);
        }

        @Override
        public DateAssessmentVariableInstance toRASAssessmentVariable() {
            try {
                // Without an answer the variable is still created, with a null value, so the
                // variable exists for the assessment either way.
                if (restQuestion.hasAnswer()) {
                    return AssessmentVariableInstanceFactory.createDateVariable(
                        toRASAssessmentVariableId(),
                        toRASScope(),
                        restQuestion.getAnswerAsDate());
                }
                return AssessmentVariableInstanceFactory.createDateVariable(
                    toRASAssessmentVariableId(),
                    toRASScope(),
                    null);
            } catch (RuntimeException e) {
                throw new ModelConversionException(restQuestion, e);
            }
        }

    }

    /**
     * A {@link QuestionFactory} implementation to create {@link DateQuestion REST date questions}.
     *
     */
    public static final class Factory extends QuestionFactory<Factory, DateQuestion, DateVariable> {

        private Factory(final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            super(rasQuestionNode);
        }

        private Factory(final DateVariable rasAssessmentVariable) {
            super(rasAssessmentVariable);
        }

        @Override
        protected DateQuestion createQuestion() {
            // The precision is worked out first because the constraint bounds below are formatted
            // with it, so they match the precision answers are stored with.
            final DatePrecision precision = DatePrecision.from(rasAssessmentVariable.getPrecision());
            final DateQuestion restQuestion = new DateQuestion(questionnaireElementId(), precision);

            final DateVariableConstraints rasConstraints = rasAssessmentVariable.getConstraints();
            // Absent constraints leave the REST constraints empty; each bound and message is
            // copied only if present.
            if (rasConstraints != null) {
                final Optional<ZonedDateTime> minimumValue = rasConstraints.getMinimumValue();
                if (minimumValue.isPresent())
                    restQuestion.getConstraints().setMinValue(precision.formatISO8601Date(minimumValue.get()));

                final Optional<ZonedDateTime> maximumValue = rasConstraints.getMaximumValue();
                if (maximumValue.isPresent())
                    restQuestion.getConstraints().setMaxValue(precision.formatISO8601Date(maximumValue.get()));

                final Optional<String> minimumValueViolationMessage = rasConstraints.getMinimumValueViolationMessage();
                if (minimumValueViolationMessage.isPresent())
                    restQuestion.getConstraints().setMinValueViolationMessage(minimumValueViolationMessage.get());

                final Optional<String> maximumValueViolationMessage = rasConstraints.getMaximumValueViolationMessage();
                if (maximumValueViolationMessage.isPresent())
                    restQuestion.getConstraints().setMaxValueViolationMessage(maximumValueViolationMessage.get());
            }

            return restQuestion;
        }

        @Override
        protected List<String> createReflexiveOn(final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            // Date questions are never reflexive on other questions.
            return null;
        }

    }

}
