/*
 * Free-text question of the REST questionnaire model, holding a String answer and a
 * TextQuestionConstraints object. The nested Factory, obtained from either from method, builds a
 * question from a RAS questionnaire node or string variable and copies the variable's pattern and
 * length limits into the constraints. The nested Converter, obtained from convert, turns the
 * question back into a RAS string variable instance carrying the current answer. Answers arrive
 * either directly as strings or as AnswerData, whose format errors are recorded on that object
 * instead of thrown.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StringVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;

import java.util.List;

/**
 * NON_EMPTY drops null or empty properties from the JSON. The answer field overrides this with
 * NON_NULL, so an empty-string answer is still written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TextQuestion extends Question<String, TextQuestionConstraints> {

    @SuppressWarnings("UnusedDeclaration")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyDescription( "The answer to the question." )
    @JsonProperty private String answer;


    public static Factory from( com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode ) {
        return new Factory( rasQuestionNode );
    }

    public static Factory from( StringVariable rasAssessmentVariable ) {
        return new Factory( rasAssessmentVariable );
    }


    @JsonPropertyDescription( "The constraints that apply to this question." )
    @JsonProperty
    private final  TextQuestionConstraints constraints = new TextQuestionConstraints();


    public TextQuestion( String id ) {
        super( id, QuestionnaireElementType.TEXT_QUESTION );
    }

    /** Do not use this non-public default constructor directly. */
    private TextQuestion() {}


    @Override
    public void setAnswer( String answer ) {
        this.answer = answer;
    }

    @Override
    public void setAnswer( String answer, AnswerModificationInfo answerModificationInfo ) {
        setAnswer( answer );
        setAnswerModificationInfo( answerModificationInfo );
    }

    @Override
    public boolean setAnswer( AnswerData answerData, Questionnaire context ) {
        // An AnswerData without a value clears the answer and still counts as success.
        if ( !answerData.hasValue() ) {
            setAnswer( (String) null );
        }
        else {
            try {
                setAnswer( answerData.valueAsString() );
            }
            catch ( InvalidFormatException e ) {
                answerData.setErrorMessage( "Invalid answer value format" );
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean setAnswer( AnswerData answerData ) {
        // Delegates with a null questionnaire context.
        return setAnswer( answerData, null );
    }

    @Override
    public void removeAnswer() {
        this.answer = null;
    }


    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public boolean hasAnswer() {
        return this.answer != null;
    }


    @Override
    public boolean mayBePartiallyAnswered() {
        // A text answer is either present or absent, never partial.
        return false;
    }


    @Override
    public TextQuestionConstraints getConstraints() {
        return constraints;
    }


// ---------------------------- FACTORY ---------------------------- //

    public static final class Factory extends QuestionFactory< Factory, TextQuestion, StringVariable > {

        private Factory( com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode ) {
            super( rasQuestionNode );
        }

        private Factory( StringVariable rasAssessmentVariable ) {
            super( rasAssessmentVariable );
        }

        @Override
        protected TextQuestion createQuestion() {
            // questionnaireElementId and rasAssessmentVariable are inherited from QuestionFactory.
            TextQuestion restQuestion = new TextQuestion( questionnaireElementId() );
            StringVariableConstraints rasConstraints = rasAssessmentVariable.getConstraints();
            TextQuestionConstraints restConstraints = restQuestion.getConstraints();

            // Without RAS constraints the question keeps empty constraints. Otherwise each present
            // optional is handed to its setter, and absent ones stay null.
            if ( rasConstraints != null ) {
                rasConstraints.getRegularExpression().ifPresent( restConstraints::setPattern );
                rasConstraints.getRegexViolationMessage().ifPresent( restConstraints::setPatternViolationMessage );
                rasConstraints.getMinLength().ifPresent( restConstraints::setMinLength );
                rasConstraints.getMinLengthViolationMessage().ifPresent( restConstraints::setMinLengthViolationMessage );
                rasConstraints.getMaxLength().ifPresent( restConstraints::setMaxLength );
                rasConstraints.getMaxLengthViolationMessage().ifPresent( restConstraints::setMaxLengthViolationMessage );
            }

            return restQuestion;
        }

        @Override
        protected List< String > createReflexiveOn( com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode ) {
            // No list is produced for any node.
            return null;
        }

    }


// ---------------------------- CONVERTER ---------------------------- //

    public static final class Converter extends QuestionConverter< TextQuestion, StringVariableInstance > {

        private Converter( TextQuestion restQuestion ) {
            super( restQuestion );
        }

        @Override
        public StringVariableInstance toRASAssessmentVariable() {
            try {
                return AssessmentVariableInstanceFactory.createStringVariable(
                        toRASAssessmentVariableId(),
                        toRASScope(),
                        restQuestion.getAnswer()
                );
            }
            catch ( RuntimeException e ) {
                // Any runtime failure while building the RAS instance is rethrown as a
                // ModelConversionException tied to this question.
                throw new ModelConversionException( restQuestion, e );
            }
        }

    }

    @Override
    public Converter convert() {
        // Returns a new Converter on every call, and it reads the answer when it converts.
        return new Converter( this );
    }

}
