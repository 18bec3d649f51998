/*
 * Immutable holder that pairs an assessment variable with a preceding question, both optional, and
 * exposes their messages. Each getter checks presence first. Typed getters return null when their
 * value is absent. Message getters return an empty list instead of null when the holder or its
 * messages are missing, so callers can iterate without checks.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.ValidationMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class QuestionMessageUpdateData {

  private final AssessmentVariable assessmentVariable;
  private final Question<?, ?> precedingQuestion;

  public QuestionMessageUpdateData(AssessmentVariable assessmentVariable,
                                   Question<?, ?> precedingQuestion) {
    this.assessmentVariable = assessmentVariable;
    this.precedingQuestion = precedingQuestion;
  }

  public boolean hasAssessmentVariable() {
    return assessmentVariable != null;
  }

  public AssessmentVariable getAssessmentVariable() {
    return assessmentVariable;
  }

  /**
   * type.cast throws ClassCastException when the variable has another type, while an absent
   * variable gives null.
   */
  public <T extends AssessmentVariable> T getAssessmentVariable(Class<T> type) {
    if (hasAssessmentVariable()) {
      return type.cast(assessmentVariable);
    } else {
      return null;
    }
  }

  public boolean hasMessages() {
    // Null variable messages and empty variable messages both count as no messages.
    return hasAssessmentVariable() && assessmentVariable.getMessages() != null &&
        !assessmentVariable.getMessages().isEmpty();
  }

  public Collection<Message> getMessages() {
    if (hasMessages()) {
      return assessmentVariable.getMessages();
    } else {
      return Collections.emptyList();
    }
  }

  public boolean hasPrecedingQuestion() {
    return precedingQuestion != null;
  }

  public Question<?, ?> getPrecedingQuestion() {
    return precedingQuestion;
  }

  /**
   * Like the variable getter, a wrong type throws ClassCastException and an absent question gives
   * null.
   */
  public <T extends Question<?, ?>> T getPrecedingQuestion(Class<T> type) {
    if (hasPrecedingQuestion()) {
      return type.cast(precedingQuestion);
    } else {
      return null;
    }
  }

  public boolean hasPrecedingMessages() {
    return hasPrecedingQuestion() && !precedingQuestion.getMessages().isEmpty();
  }

  public List<ValidationMessage> getPrecedingMessages() {
    if (hasPrecedingMessages()) {
      return precedingQuestion.getMessages();
    } else {
      return Collections.emptyList();
    }
  }

}
