package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.Questionnaire;

import java.util.Objects;

/**
 * Entry point that picks how an answer is applied to one question: as provided data, in a
 * questionnaire context, or as a forced overwrite.
 */
public class QuestionAnswerProcessors {

  private final Question<?, ?> question;

  public QuestionAnswerProcessors(Question<?, ?> question) {
    this.question = question;
  }

  /**
   * Sets the answer provided by the answer data object.
   */
  public ProvidedAnswerProcessor fromDataProvider() {
    return new ProvidedAnswerProcessor(question);
  }

  /**
   * Sets the answer provided by the answer data object within the context of the given questionnaire.
   */
  public ContextSensitiveProvidedAnswerProcessor withContext(Questionnaire questionnaire) {
    // Null is rejected here as well as in the processor's constructor.
    return new ContextSensitiveProvidedAnswerProcessor(question,
        Objects.requireNonNull(questionnaire));
  }

  /**
   * Overwrites the answer provided by the answer data object.
   */
  public OverwriteAnswerProcessor overwrite() {
    return new OverwriteAnswerProcessor(question);
  }

}
