package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.QuestionAnswerProcessors;

/**
 * Objects that implement this interface can be answered.
 * They also keep track of their answer state.<br>
 * Hence it is possible to explicitly check if a question is
 * completely answered, partially answered or not answered at all.
 *
 * @param <A> the answer type the answerable has.
 */
public interface Answerable<A> {

    /**
     * Return an instance of an answer processor with all possible answer-processor implementations
     * which has one matching with this implementation.
     * This utility can be used as an helper to identify the current type of answer, which indicates
     * the semantic of this answer.
     *
     * @return an instance of an answer processor
     *         with all possible answer-processor implementations
     */
    QuestionAnswerProcessors answer();

    /**
     * Set info about the answer-modification event.
     *
     * @param answerModificationInfo the info of the answer-modification event
     */
    void setAnswerModificationInfo(AnswerModificationInfo answerModificationInfo);

    /**
     * Return info about the last answer-modification event.
     *
     * @return info about the last answer-modification event
     */
    AnswerModificationInfo getAnswerModificationInfo();

    /**
     * Returns {@code true} if there is info about an answer-modification event.
     *
     * @return {@code true} if there is info about an answer-modification event
     */
    boolean hasAnswerModificationInfo();

    /**
     * Returns the answer or {@code null}.
     *
     * @return the answer or {@code null}
     */
    A getAnswer();

    /**
     * Sets the answer (or {@code null}) as new answer.
     *
     * @param answer new answer to set.
     */
    void setAnswer(A answer);

    /**
     * Sets the answer (or {@code null}) as new answer together with the info of the modification event.
     *
     * @param answer new answer to set.
     * @param answerModificationInfo the info of the answer-modification event
     */
    void setAnswer(A answer, AnswerModificationInfo answerModificationInfo);

    /**
     * Set new answer from answer data.
     *
     * @param answerData the new answer data from a answering client partner.
     * @return {@code true} if no error occurred during the parsing of the new answer data.
     */
    boolean setAnswer(AnswerData answerData);

    /**
     * Set new answer from answer data.
     *
     * @param answerData the new answer data from a answering client partner.
     * @param questionnaire the questionnaire the answerData shall be parsed with.
     * @return {@code true} if no error occurred during the parsing of the new answer data.
     */
    boolean setAnswer(AnswerData answerData, Questionnaire questionnaire);

    /**
     * Remove answer (or what ever may be stored) without notifying any dependent entity.<br>
     * NOTICE:<br>
     * This should only be used if you are able to control all relations to this instance,
     * in order to keep consistency amongst dependent objects.
     */
    void removeAnswer();

    /**
     * Returns {@code true} if there is an answer available.
     *
     * @return {@code true} if there is an answer available.
     */
    boolean hasAnswer();

    /**
     * Returns {@code true} if this is answered.
     * This is to validate by if the answer of this question is considered as completed.
     *
     * @return {@code true} if this is answered.
     */
    boolean isAnswered();

    /**
     * Returns if this instance may be partially answered.
     * That also means it is possible to check {@link #hasMissingAnswerPart()} on this instance.
     *
     * @return {@code true} if this is able to be partially answered
     */
    boolean mayBePartiallyAnswered();

    /**
     * Returns {@code true} if the instance has any missing answer part.
     * this also means this functionality is only available if {@link #mayBePartiallyAnswered()} is {@code true}
     * otherwise {@code false} is returned.
     *
     * @return {@code true} if the instance has any missing sub answers;{@code false} otherwise
     */
    boolean hasMissingAnswerPart();

    /**
     * Check if this instance may be context-sensitive answered.<br>
     * That could also mean, that the validity of the answer is context-sensitive.
     *
     * @return {@code true} if this functionality is enabled
     */
    boolean mayBeContextSensitive();

}
