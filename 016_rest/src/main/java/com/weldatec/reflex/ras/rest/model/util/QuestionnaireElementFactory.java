/*
 * Abstract builder that turns a runtime questionnaire object into a REST questionnaire element,
 * recursing through its child nodes. A subclass supplies the concrete element and its scope.
 * create() then sets the scope, the tags, the caption taken from the object's label and, when a
 * node is present, the index. It then builds every child node through
 * QuestionnaireElementFactories, handing down the same context. Call usingContext before create();
 * otherwise the context stays null and the children get null too.
 */
package com.weldatec.reflex.ras.rest.model.util;

import static com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementFactories.questionnaireElement;

import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.Tag;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.api.common.Identifiable;
import com.weldatec.reflex.ras.api.common.TranslationSupport;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorQuestionGroup;
import com.weldatec.reflex.ras.rest.model.ElementScope;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.QuestionnaireElement;
import com.weldatec.reflex.ras.rest.model.QuestionnaireElementType;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A generic factory for questionnaire elements.
 * Can process (almost) any type of {@linkplain QuestionnaireNode questionnaire node}
 * and recursively resolve all {@linkplain QuestionnaireElement#getChildElements() child questionnaire elements}
 * down to simple data entry {@linkplain Question questions}.
 * 
 *
 * @param <F> self returning type
 * @param <Q> the type of new created questionnaire element
 * @param <R> the type of optional specified RAS model questionnaire object
 */
public abstract class QuestionnaireElementFactory<
  F extends QuestionnaireElementFactory<?, Q, ?>,
  Q extends QuestionnaireElement,
  R extends Identifiable & TranslationSupport> {

  /**
   * Not final because usingContext sets it after construction. Child factories receive this same
   * Context object by reference.
   */
  protected Context context;
  /**
   * Null when the single-argument constructor is used; create() then sets no index and adds no
   * children.
   */
  private final QuestionnaireNode<?> rasQuestionnaireNode;
  protected final R rasQuestionnaireObject;

  protected QuestionnaireElementFactory(
      final QuestionnaireNode<?> rasQuestionnaireNode,
      final R rasQuestionnaireObject) {
    this.rasQuestionnaireNode = rasQuestionnaireNode;
    this.rasQuestionnaireObject = rasQuestionnaireObject;
  }

  protected QuestionnaireElementFactory(final R rasQuestionnaireObject) {
    this(null, rasQuestionnaireObject);
  }

  /**
   * Makes a fresh Context for the language and returns this cast to F. The cast is unchecked, so
   * subclasses must declare themselves as F for chained calls to type correctly.
   */
  public final F usingContext(final Language language) {
    this.context = new Context(language);
    return (F) this;
  }

  /**
   * Shares an existing context as is; create() uses this form to pass its own context to each
   * child.
   */
  public final F usingContext(final Context context) {
    this.context = context;
    return (F) this;
  }

  public final Q create() {
    final Q restQuestionnaireElement = createQuestionnaireElement();
    restQuestionnaireElement.setScope(elementScope());
    restQuestionnaireElement.setTags(questionnaireElementTags());
    restQuestionnaireElement.setCaption(rasQuestionnaireObject.getLabel());

    if (rasQuestionnaireNode != null) {
      // A node without a number gets a null index instead of an exception.
      restQuestionnaireElement.setIndex(rasQuestionnaireNode.getNumber().orNull());

      for (final QuestionnaireNode<?> rasChildQuestionnaireNode : rasQuestionnaireNode.getNodes()) {
        // Each child goes through the full create() path, so nesting to any depth is built
        // depth-first. An unsupported child type throws and aborts the whole tree.
        final QuestionnaireElement restQuestionnaireChildElement =
            questionnaireElement().from(rasChildQuestionnaireNode)
              .usingContext(this.context).create();
        // The cast relies on the element type ASSESSMENT_FACTOR_QUESTION_GROUP only being reported
        // by AssessmentFactorQuestionGroup. Empty groups of this kind are left out, while other
        // empty elements are kept.
        if (restQuestionnaireChildElement.getType() == QuestionnaireElementType.ASSESSMENT_FACTOR_QUESTION_GROUP
            && ((AssessmentFactorQuestionGroup) restQuestionnaireChildElement).isEmpty()) {
          continue;
        }
        restQuestionnaireElement.addChildElement(restQuestionnaireChildElement);
      }
    }
    return restQuestionnaireElement;
  }

  protected abstract Q createQuestionnaireElement();

  protected abstract ElementScope elementScope();

  /**
   * Only assessment variables carry tags; any other object gets an empty map. Inherited tags are
   * filtered out, and the remaining values are grouped by tag name in the order they are met. For
   * example, tags (color, red), (color, blue) and (size, no value) become {color=[red, blue],
   * size=[]}. A name whose tags have no value still appears, with an empty list.
   */
  private Map<String, List<String>> questionnaireElementTags() {
    if (rasQuestionnaireObject instanceof AssessmentVariable) {
      final TagContainer rasTagContainer = ((AssessmentVariable) rasQuestionnaireObject).getTags();
      if (rasTagContainer == null) {
        return Collections.emptyMap();
      }
      final Collection<Tag> rasTags = Collections2.filter(
          rasTagContainer.getAllTags(),
          rasTag -> !rasTag.isInherited());

      final Map<String, List<String>> restTags = new HashMap<String, List<String>>();
      for (final Tag rasTag : rasTags) {
        final String tagName = rasTag.getName();
        if (!restTags.containsKey(tagName)) {
          restTags.put(tagName, new ArrayList<String>());
        }
        final String tagValue = rasTag.getValue().orNull();
        if (tagValue != null) {
          restTags.get(tagName).add(tagValue);
        }
      }
      return restTags;
    }
    return Collections.emptyMap();
  }

  /**
   * Immutable holder for the language, shared by all factories in one create() tree.
   */
  public static final class Context {

    private final Language language;

    public Context(final Language language) {
      this.language = language;
    }

    public Language getLanguage() {
      return language;
    }
  }
}
