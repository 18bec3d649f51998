/*
 * Replaces the answer of a question that is already answered. A caller may first set a source with
 * fromSource and then calls with. After a successful set, a given source replaces the modification
 * info. Without a source, existing info gets a fresh timestamp, or a new Unknwon-source entry is
 * created.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.AnswerModificationInfo;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.provided.Source;

public class OverwriteAnswerProcessor {

  private final Question<?, ?> question;
  /**
   * Stays null unless fromSource is called, and keeps its value for later calls to with on the
   * same instance.
   */
  private Source overwritingSource;

  OverwriteAnswerProcessor(Question<?, ?> question) {
    this.question = question;
  }

  public OverwriteAnswerProcessor fromSource(Source overwritingSource) {
    this.overwritingSource = overwritingSource;
    return this;
  }

  public boolean with(AnswerData answerData) {
    if (!question.isAnswered()) {
      // An unanswered question is an error on this path, whereas the provided-answer path accepts
      // it.
      throw new IllegalStateException(
          "Question answer could not be overwritten since question is not answered. [questionId:" +
              question.getId() + "]");
    }

    answerData.clearMessages();

    if (question.setAnswer(answerData)) {
      answerSucceeded();
      return true;
    } else {
      return false;
    }
  }

  private void answerSucceeded() {
    if (overwritingSource != null) {
      question.setAnswerModificationInfo(new AnswerModificationInfo(overwritingSource,
          AnswerModificationInfo.currentTimestamp()));
    } else {
      // With no source given, the previous source is kept and only its timestamp is refreshed.
      AnswerModificationInfo answerModificationInfo = question.getAnswerModificationInfo();
      if (answerModificationInfo == null) {
        answerModificationInfo = new AnswerModificationInfo(Source.Unknwon,
            AnswerModificationInfo.currentTimestamp());
      } else {
        answerModificationInfo.setTimestamp(AnswerModificationInfo.currentTimestamp());
      }
      question.setAnswerModificationInfo(answerModificationInfo);
    }
  }

}
