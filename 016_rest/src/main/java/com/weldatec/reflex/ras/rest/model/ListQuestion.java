/*
 * Holds a list question whose answer is a sequence of question objects, each of which must conform
 * to one shared prototype question. Answers arrive either as ready question objects or as raw
 * answer data; raw values are turned into deep copies of the prototype and answered one by one.
 * Every answer question gets a back-link to this list, and the back-link is cleared when the
 * answer is replaced. When answers are set, declarative statements are copied by position from the
 * transient elements list into each answer, and into nested structure members. The nested Factory
 * builds the question from a list variable, and the nested Converter turns the answers back into a
 * list variable instance.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.ListVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactories;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;
import com.weldatec.reflex.ras.rest.model.util.QuestionMessageUpdateData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * REST model representation of a list question.<br>
 * In this representation the original
 * {@link com.weldatec.reflex.ras.runtime.api.questionnaire.ListQuestion#getElements() variables} of the model
 * entities are replaced with the respective prototype {@link com.weldatec.reflex.ras.api.assessment.variable.ListVariable#getPrototype() question}
 * (an assessment variable, actually) of the list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ListQuestion extends Question<List<Question<?, ? extends QuestionConstraints>>, QuestionConstraints> {

    // Forward side of the "answerOfList" Jackson reference pair, so the answer questions'
    // back-reference is restored on deserialization; kept in step with the back-links set by
    // addAnswer and removeAnswer.
    @JsonProperty("answer")
    @JsonManagedReference("answerOfList")
    @JsonPropertyDescription("The questions given as an answer.")
    private final List<Question<?, ? extends QuestionConstraints>> answer;
    @JsonProperty("constraints")
    @JsonPropertyDescription("The constraints that apply to this question.")
    private final ListQuestionConstraints constraints;
    // Not final, because the private constructor leaves it null and restoreMissingStaticDataFrom
    // fills it in later.
    @JsonProperty("prototype")
    @JsonManagedReference("prototypeOfList")
    @JsonPropertyDescription("The prototype question that all questions given as an {@linkplain #answer} must conform to.")
    private Question<?, ? extends QuestionConstraints> prototypeQuestion;
    
    // Transient and positional: element i supplies the declarative statements for answer i, and
    // only positions present in both lists are copied.
    private final transient List<AssessmentVariable> elements;

    // Without an elements list, setAnswer has no declarative statements to copy into the answers.
    public ListQuestion(String questionId, Question<?, ? extends QuestionConstraints> prototypeQuestion) {
        this(questionId, prototypeQuestion, Collections.emptyList());
    }
    
    public ListQuestion(String id, Question<?, ? extends QuestionConstraints> prototypeQuestion, List<AssessmentVariable> elements) {
        super(id, QuestionnaireElementType.LIST);
        this.answer = new ArrayList<>();
        this.constraints = new ListQuestionConstraints();
        this.prototypeQuestion = prototypeQuestion;
        this.elements = elements;
        // The prototype must be non-null here, or this call throws a NullPointerException; it
        // links the prototype back to this list.
        this.prototypeQuestion.setDefiningList(this);
    }
    
    // Leaves prototypeQuestion null, so restoreMissingStaticDataFrom takes the other question's
    // prototype instead of merging into it.
    private ListQuestion() {
        this.answer = new ArrayList<>();
        this.constraints = new ListQuestionConstraints();
        this.elements = Collections.emptyList();
    }

    public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
        return new Factory(rasQuestionNode);
    }

    public static Factory from(ListVariable rasAssessmentVariable) {
        return new Factory(rasAssessmentVariable);
    }

    // Walks question members and variable members in parallel by index. It assumes the structure
    // variable has at least as many members in the same order, and that nested structure questions
    // line up with nested StructVariables. Nested structures recurse; any other member receives
    // its variable's statements directly.
    private static void copyDeclarativeStatementsOfStructureMembers(StructVariable structVariable, StructureQuestion structQuestion) {
        List<Question<?, ? extends QuestionConstraints>> structQuestionMembers = structQuestion.getMembers();
        for (int i = 0; i < structQuestionMembers.size(); i++) {
            Question<?, ? extends QuestionConstraints> structQuestionMember = structQuestionMembers.get(i);
            if (structQuestionMember instanceof StructureQuestion) {
                copyDeclarativeStatementsOfStructureMembers((StructVariable) structVariable.getMembers().get(i), (StructureQuestion) structQuestionMember);
            } else {
                ((Question) structQuestionMember).setDeclarativeStatements(
                    structVariable.getMembers().get(i).getDeclarativeStatements()
                );
            }
        }
    }

    public Question<?, ? extends QuestionConstraints> getPrototypeQuestion() {
        return prototypeQuestion;
    }

    // Read-only view, so callers must go through setAnswer or addAnswer, which keep the back-links
    // consistent.
    @Override
    public List<Question<?, ? extends QuestionConstraints>> getAnswer() {
        return Collections.unmodifiableList(answer);
    }
    
    public void setAnswer(Question<?, ? extends QuestionConstraints>... answer) {
        setAnswer(Arrays.asList(answer));
    }

    @Override
    public void setAnswer(List<Question<?, ? extends QuestionConstraints>> answer) {
        // Clears the old answers and their back-links first, so the call replaces the answers
        // rather than appending; passing null simply empties the answer.
        removeAnswer();
        if (answer != null) {
            for (Question<?, ? extends QuestionConstraints> answerQuestion : answer) {
                addAnswer(answerQuestion);
            }
            // Runs only after all answers are added, because it indexes into the answer list.
            copyDeclarativeStatementsOfElements();
        }
    }

    // Indexes answer by element position; positions past the end of either list are skipped.
    private void copyDeclarativeStatementsOfElements() {
        for (int i = 0; i < elements.size() && i < answer.size(); i++) {
            AssessmentVariable element = elements.get(i);
            Question<?, ? extends QuestionConstraints> answerForElement = answer.get(i);
            answerForElement.setDeclarativeStatements(element.getDeclarativeStatements());
            // The top-level statements are set first; structure answers then also get member-level
            // statements from the matching StructVariable.
            if (answerForElement instanceof StructureQuestion) {
                copyDeclarativeStatementsOfStructureMembers((StructVariable) element, (StructureQuestion) answerForElement);
            }
        }
    }

    public <T extends Question<?, ? extends QuestionConstraints>> T getAnswer(int answerIndex, Class<T> answerQuestionType) {
        // Returns null rather than throwing when the index is at or past the end; the type
        // argument is used only for the unchecked cast.
        if (answer != null && answerIndex < answer.size()) {
            return (T) answer.get(answerIndex);
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasAnswer() {
        return !answer.isEmpty();
    }
    
    @Override
    public boolean mayBePartiallyAnswered() {
        return true;
    }
    
    @Override
    public boolean mayBeContextSensitive() {
        return true;
    }

    // Only answer questions that allow partial answers are asked; for example, a structure answer
    // with a gap makes this true, while plain answers never do.
    @Override
    public boolean hasMissingAnswerPart() {
        for (Question<?, ?> answerQuestion : answer) {
            if (answerQuestion.mayBePartiallyAnswered()) {
                if (answerQuestion.hasMissingAnswerPart()) {
                    return true;
                }
            }
        }
        return false;
    }

    // The modification info is recorded after the answer is replaced, so it describes the new
    // answer.
    @Override
    public void setAnswer(List<Question<?, ? extends QuestionConstraints>> answer, AnswerModificationInfo answerModificationInfo) {
        setAnswer(answer);
        setAnswerModificationInfo(answerModificationInfo);
        
    }

    // Missing data or an empty value list clears the answer and counts as success. Otherwise each
    // value answers a fresh deep copy of the prototype, and only the copies that accept it are
    // kept. For example, if three values are given and the second is rejected, two questions are
    // stored and true is returned. If every value is rejected, or the format is invalid, the
    // previous answer stays unchanged and false is returned.
    @Override
    public boolean setAnswer(AnswerData answerData, Questionnaire context) {
        if (!answerData.hasValue()) {
            setAnswer((List) null);
            return true;
        } else {
            List<Question<?, ? extends QuestionConstraints>> answerForListQuestion = new ArrayList<>();
            boolean couldAnswerAtLeastOneMember = false;
            try {
                List<Object> nestedAnswers = answerData.valueAsList(Object.class);
                if (nestedAnswers.isEmpty()) {
                    setAnswer((List) null);
                    return true;
                }
                for (Object nestedAnswerObj : nestedAnswers) {
                    // Each nested value is wrapped with the parent's descriptor, so the prototype
                    // copy parses it the same way as the parent data.
                    AnswerData nestedAnswerData = new AnswerData(answerData, nestedAnswerObj, answerData.getDescriptor());
                    // A new copy for each value keeps answers independent of the prototype and of
                    // each other.
                    Question<?, ?> prototypeQuestionCopy = (Question<?, ?>) getPrototypeQuestion().deepCopy();
                    if (prototypeQuestionCopy.setAnswer(nestedAnswerData, context)) {
                        couldAnswerAtLeastOneMember = true;
                        answerForListQuestion.add(prototypeQuestionCopy);
                    }
                }
            } catch (InvalidFormatException e) {
                answerData.setErrorMessage("Invalid answer value format");
                return false;
            }
            if (couldAnswerAtLeastOneMember) {
                setAnswer(answerForListQuestion);
            }
            return couldAnswerAtLeastOneMember;
        }
    }

    // Delegates with a null questionnaire context.
    @Override
    public boolean setAnswer(AnswerData answerData) {
        return setAnswer(answerData, null);
    }

    @Override
    public void removeAnswer() {
        // Back-links are cleared before the list is emptied, so detached questions no longer point
        // to this list.
        for (Question<?, ? extends QuestionConstraints> answerQuestion : answer) {
            answerQuestion.setAnsweredList(null);
        }
        answer.clear();
    }

    // A null argument is ignored; returns this so calls can be chained.
    public ListQuestion addAnswer(Question<?, ? extends QuestionConstraints> answer) {
        if (answer != null) {
            this.answer.add(answer);
            answer.setAnsweredList(this);
        }
        return this;
    }
    
    @Override
    public ListQuestionConstraints getConstraints() {
        return constraints;
    }
    
    @Override
    public Converter convert() {
        return new Converter(this);
    }
    
    // True if this question or any of its answer questions carries an error message.
    @Override
    protected boolean hasErrorMessage() {
        if (super.hasErrorMessage()) {
            return true;
        } else {
            for (Question<?, ? extends QuestionConstraints> question : answer) {
                if (question.hasErrorMessage()) {
                    return true;
                }
            }
            return false;
        }
    }
    
    // yields a small problem if there were errors or infos added to answer questions. Those won't be copied.
    @Override
    void restoreMissingStaticDataFrom(Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);
        ListQuestion other = (ListQuestion) question;
        if (this.prototypeQuestion == null) {
            this.prototypeQuestion = other.prototypeQuestion;
        } else {
            this.prototypeQuestion.restoreMissingStaticDataFrom(other.prototypeQuestion);
        }
        if (isAnswered()) {
            for (Question<?, ?> answerQuestion : this.answer) {
                // Each answer question is a copy of the prototype, so its static data comes from
                // the other question's prototype and not from the answer at the same position.
                answerQuestion.restoreMissingStaticDataFrom(other.prototypeQuestion /* intentionally _prototypeQuestion_ */);
            }
        }
    }
    
    // Fills each answer's missing static data from this list's own prototype; does nothing when
    // there is no answer.
    final void restoreMissingAnswerData() {
        if (!isAnswered()) {
            return;
        }
        for (Question<?, ?> answerQuestion : this.answer) {
            answerQuestion.restoreMissingStaticDataFrom(prototypeQuestion);
        }
    }
    
    // Nested messages exist only once there are answer questions to hold them.
    @Override
    public boolean supportsNestedMessages() {
        return hasAnswer();
    }

    // Answer i is paired with element i of the list variable and with answer i of the preceding
    // question. Iterables.get falls back to null where either side is shorter: with three answers
    // and two preceding answers, the third answer gets a null preceding question.
    @Override
    public void updateNestedMessages(QuestionMessageUpdateData update) {
        ListVariable assessmentVariable = update.getAssessmentVariable(ListVariable.class);
        ListQuestion precedingQuestion = update.getPrecedingQuestion(ListQuestion.class);
        for (int i = 0; i < answer.size(); i++) {
            Question<?, ?> answerQuestion = answer.get(i);
            answerQuestion.updateMessages(new QuestionMessageUpdateData(
                assessmentVariable == null ? null : Iterables.get(assessmentVariable.getElements(), i, null),
                precedingQuestion == null ? null : Iterables.get(precedingQuestion.getAnswer(), i, null)
            ));
        }
    }
    
    // Builds the prototype through the general question factory using the same context, then
    // passes the variable's elements so that declarative statements can be copied later.
    public static final class Factory extends QuestionFactory<Factory, ListQuestion, ListVariable> {

        private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            super(rasQuestionNode);
        }

        private Factory(ListVariable rasAssessmentVariable) {
            super(rasAssessmentVariable);
        }

        @Override
        protected ListQuestion createQuestion() {
            ListQuestion result = new ListQuestion(
                questionnaireElementId(), 
                QuestionFactories.question().from(rasAssessmentVariable.getPrototype()).usingContext(context).create(),
                rasAssessmentVariable.getElements()
            );
            ListVariableConstraints rasConstraints = rasAssessmentVariable.getConstraints();
            ListQuestionConstraints restConstraints = result.getConstraints();
            // Only size bounds and messages that are present are copied; absent ones stay null in
            // the REST constraints.
            if (rasConstraints != null) {
                rasConstraints.getMinSize().ifPresent(restConstraints::setMinSize);
                rasConstraints.getMinSizeViolationMessage().ifPresent(restConstraints::setMinSizeViolationMessage);
                rasConstraints.getMaxSize().ifPresent(restConstraints::setMaxSize);
                rasConstraints.getMaxSizeViolationMessage().ifPresent(restConstraints::setMaxSizeViolationMessage);
            }
            return result;
        }

        @Override
        protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            // Returns null, so a list question is never reflexive on other questions.
            return null;
        }  
    }
    
    // Converts each answer question in order into a variable instance and wraps them in a list
    // variable instance with this question's id and scope. Any runtime failure, including one from
    // a nested answer's conversion, is rethrown as a ModelConversionException that names this list
    // question.
    public static final class Converter extends QuestionConverter<ListQuestion, ListVariableInstance> {
        private Converter(ListQuestion restQuestion) {
            super(restQuestion);
        }

        @Override
        public ListVariableInstance toRASAssessmentVariable() {
            try {
                List<AssessmentVariableInstance<?>> rasValues = new ArrayList<>();
                for (Question<?, ?> restAnswerQuestion : restQuestion.getAnswer()) {
                    rasValues.add(restAnswerQuestion.convert().toRASAssessmentVariable());
                }
                return AssessmentVariableInstanceFactory.createListVariableInstance(toRASAssessmentVariableId(), toRASScope(), rasValues);
            } catch (RuntimeException e) {
                throw new ModelConversionException(restQuestion, e);
            }
            
        }   
    }
}
