/*
 * Applies a provided answer while handing a questionnaire to the question as context. The base
 * with() still runs the overwrite check and clears messages, and this class only replaces the step
 * that sets the answer.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.Questionnaire;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;

import java.util.Objects;

public class ContextSensitiveProvidedAnswerProcessor extends ProvidedAnswerProcessor {

  private final Questionnaire contextQuestionnaire;

  ContextSensitiveProvidedAnswerProcessor(Question<?, ?> question, Questionnaire questionnaire) {
    super(question);
    // A null questionnaire fails here with a NullPointerException.
    contextQuestionnaire = Objects.requireNonNull(questionnaire);
  }

  @Override
  protected boolean applyAnswer(AnswerData answerData) {
    if (question.setAnswer(answerData, contextQuestionnaire)) {
      answerSucceeded(answerData);
      return true;
    }
    return false;
  }

}
