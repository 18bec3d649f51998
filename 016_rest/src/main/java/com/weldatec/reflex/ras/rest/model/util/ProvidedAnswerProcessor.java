/*
 * Applies an answer delivered by a data provider to a question. with() refuses to replace an
 * existing answer unless the overwrite mode of the answer data allows it. It then clears the
 * data's messages and calls applyAnswer, which subclasses can override. After a successful set,
 * answerSucceeded merges the non-RAS metadata namespaces into the question and records the
 * provider's source and the current time.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;
import com.weldatec.reflex.ras.rest.model.AnswerModificationInfo;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.provided.DataProvider;
import com.weldatec.reflex.ras.rest.model.provided.Source;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvidedAnswerProcessor {

  private static final Logger log = LoggerFactory.getLogger(ProvidedAnswerProcessor.class);

  protected final Question<?, ?> question;

  ProvidedAnswerProcessor(Question<?, ?> question) {
    this.question = question;
  }

  public boolean with(AnswerData answerData) {
    // An unanswered question is always accepted. Only an answered one goes through canOverwrite,
    // and a refusal returns false without clearing messages.
    if (question.isAnswered() && !canOverwrite(answerData)) {
      return false;
    }

    answerData.clearMessages();

    return applyAnswer(answerData);
  }

  protected boolean canOverwrite(AnswerData answerData) {
    // OverwriteNone refuses. OverwriteOwn allows only when the question's recorded source matches
    // the provider's source. Every other mode allows.
    switch (answerData.getOverwriteMode()) {
      case OverwriteNone:
        return false;
      case OverwriteOwn:
        // Without modification info there is no recorded source to compare against, so
        // OverwriteOwn refuses.
        if (!question.hasAnswerModificationInfo()) {
          return false;
        } else if (!answerData.getProvider().getSource()
            .matches(question.getAnswerModificationInfo().getSource())) {
          return false;
        }
        break;
      default:
        break;
    }
    return true;
  }

  protected boolean applyAnswer(AnswerData answerData) {
    if (question.setAnswer(answerData)) {
      answerSucceeded(answerData);
      return true;
    } else {
      return false;
    }
  }

  protected void answerSucceeded(AnswerData answerData) {
    Map<String, Object> answerDataMetadata = answerData.getMetadata();
    if (answerDataMetadata != null) {
      for (String namespace : answerDataMetadata.keySet()) {
        // The RAS namespace is never copied from answer data.
        if (namespace.equals(AbstractMetadataContainingModelObject.MetadataNamespace.RAS.getKey())) {
          continue;
        }
        Object answerDataNSMetadataObject = answerDataMetadata.get(namespace);
        if (answerDataNSMetadataObject == null) {
          continue;
        }
        Map<String, Object> answerDataNSMetadata = null;
        try {
          // At runtime the cast is checked only against Map, so a value that is not a map reaches
          // the catch and only that namespace is skipped.
          answerDataNSMetadata = (Map<String, Object>) answerDataNSMetadataObject;
        } catch (ClassCastException e) {
          log.warn(
              "Provided meta-data for question could not be processed and will be ignored. [question:" +
                  question + "] [metadata:" + namespace + "]", e);
          continue;
        }
        Map<String, Object> questionNSMetadata = question.getMetadata(namespace);
        // Answer-data entries are merged over existing entries. For example, question {a:1,b:2}
        // plus data {b:3} gives {a:1,b:3}.
        if (questionNSMetadata == null) {
          questionNSMetadata = new HashMap<>();
        }
        questionNSMetadata.putAll(answerDataNSMetadata);
        question.setMetadata(namespace, questionNSMetadata);
      }
    }

    Source source = null;
    DataProvider provider = answerData.getProvider();
    if (provider != null) {
      source = provider.getSource();
    }
    // A missing provider, or a provider without a source, falls back to Source.Unknwon.
    if (source == null) {
      source = Source.Unknwon;
    }

    question.setAnswerModificationInfo(
        new AnswerModificationInfo(source, AnswerModificationInfo.currentTimestamp()));
  }

}
