/*
 * Holds per-request flags and the knowledge base in a thread-local RequestContext, so code on the
 * same thread can read them through static methods. Setters create the context on first use.
 * Getters never create one and report false or null when it is absent or a value was never set.
 * reset() drops the thread's context, so later reads fall back to those defaults.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.Language;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Gives access to variables associated with the currently processed request.
 */
public class RequestContext {

  /*
   * WARNING: since this is a thread local we need to be 100% sure to reset the data instance after a request has been
   * processed!
   */
  private static final ThreadLocal<RequestContext> knowledgeBaseIdThreadLocal = new ThreadLocal<>();

  private Boolean flexRuleResultsEnabled;
  private Boolean baseRatingsEnabled;
  private KnowledgeBaseInfo knowledgeBase;
  private Language language;

  private RequestContext() {
  }

  /**
   * Lazily creates this thread's context; only the setters go through here.
   */
  private static RequestContext current() {
    RequestContext context = knowledgeBaseIdThreadLocal.get();
    if (context == null) {
      knowledgeBaseIdThreadLocal.set(new RequestContext());
    }
    return knowledgeBaseIdThreadLocal.get();
  }

  public static void reset() {
    knowledgeBaseIdThreadLocal.set(null);
  }

  public static void setFlexRuleResultsEnabled(Boolean flexRuleResultsEnabled) {
    current().flexRuleResultsEnabled = flexRuleResultsEnabled;
  }

  public static void setBaseRatingsEnabled(Boolean baseResultsEnabled) {
    current().baseRatingsEnabled = baseResultsEnabled;
  }

  public static void setKnowledgeBase(KnowledgeBaseInfo knowledgeBase) {
    current().knowledgeBase = knowledgeBase;
  }

  public static boolean isFlexRuleResultsEnabled() {
    RequestContext context = knowledgeBaseIdThreadLocal.get();
    if (context == null) {
      return false;
    } else {
      // A flag that was never set counts as disabled.
      return BooleanUtils.toBooleanDefaultIfNull(context.flexRuleResultsEnabled, false);
    }
  }

  public static boolean isBaseRatingsEnabled() {
    RequestContext context = knowledgeBaseIdThreadLocal.get();
    if (context == null) {
      return false;
    } else {
      return BooleanUtils.toBooleanDefaultIfNull(context.baseRatingsEnabled, false);
    }
  }

  public static KnowledgeBaseInfo getKnowledgeBase() {
    RequestContext context = knowledgeBaseIdThreadLocal.get();
    if (context == null) {
      return null;
    } else {
      return context.knowledgeBase;
    }
  }

  public static Language getLanguage() {
    RequestContext context = knowledgeBaseIdThreadLocal.get();
    if (context == null) {
      return null;
    } else {
      return context.language;
    }
  }
}
