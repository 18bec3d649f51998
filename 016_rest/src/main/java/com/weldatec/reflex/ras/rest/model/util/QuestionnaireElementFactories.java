/*
 * Picks the REST model factory that will turn one runtime questionnaire node into a REST
 * questionnaire element. Callers reach the single shared instance through questionnaireElement()
 * and call from(). That method checks the node's kind first (question, label, form group or
 * assessment factor node). For questions it then checks the class of the question's assessment
 * variable. Any kind it does not handle raises a RuntimeException that carries the id and the
 * simple class name.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorQuestionGroup;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchQuestion;
import com.weldatec.reflex.ras.rest.model.DateQuestion;
import com.weldatec.reflex.ras.rest.model.ListQuestion;
import com.weldatec.reflex.ras.rest.model.MultiSelectionQuestion;
import com.weldatec.reflex.ras.rest.model.NumberQuestion;
import com.weldatec.reflex.ras.rest.model.QuestionGroup;
import com.weldatec.reflex.ras.rest.model.QuestionnaireElement;
import com.weldatec.reflex.ras.rest.model.SingleSelectionQuestion;
import com.weldatec.reflex.ras.rest.model.StructureQuestion;
import com.weldatec.reflex.ras.rest.model.TextQuestion;
import com.weldatec.reflex.ras.runtime.api.questionnaire.AssessmentFactorNode;
import com.weldatec.reflex.ras.runtime.api.questionnaire.FormGroup;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Label;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

/**
 * Static factories for constructing {@linkplain QuestionnaireElementFactory questionnaire element factories}.
 * 
 */
public final class QuestionnaireElementFactories {
  /**
   * The class has no fields besides this one, so a single eagerly created instance serves every
   * caller.
   */
  private static final QuestionnaireElementFactories instance = new QuestionnaireElementFactories();

  /**
   * Static entry point, usually imported statically so call sites read as
   * questionnaireElement().from(node).
   */
  public static final QuestionnaireElementFactories questionnaireElement() {
    return instance;
  }

  /**
   * Private so that the shared instance is the only one.
   */
  private QuestionnaireElementFactories() { }

  /**
   * The returned factory has no context yet; callers chain usingContext(...) and then create().
   * The checks run in the order written, so a node or variable that matches more than one type
   * gets the first branch that fits.
   */
  public QuestionnaireElementFactory<?, ? extends QuestionnaireElement, ?> from(final QuestionnaireNode<?> rasNode) {
    if (rasNode instanceof Question) {
      final Question rasQuestionNode = (Question) rasNode;
      final AssessmentVariable rasAssessmentVariable = rasQuestionNode.getVariable();

      // The question's variable type alone decides which question factory is used, not the
      // question node itself.
      if (rasAssessmentVariable instanceof StringVariable) {
        return TextQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof NumberVariable) {
        return NumberQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof DateVariable) {
        return DateQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof SingleSelectionVariable || rasAssessmentVariable instanceof BooleanVariable) {
        return SingleSelectionQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof MultiSelectionVariable) {
        return MultiSelectionQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof AssessmentFactorSearchVariable) {
        return AssessmentFactorSearchQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof StructVariable) {
        return StructureQuestion.from(rasQuestionNode);
      } else if (rasAssessmentVariable instanceof ListVariable) {
        return ListQuestion.from(rasQuestionNode);
      } else {
        // A question whose variable has none of the types above fails here instead of being
        // skipped. The exception therefore aborts building the parent element as well.
        throw new RuntimeException(
            "Assessment variable could not be mapped: Unsupported variable type. [assessmentVariable:" +
            rasAssessmentVariable.getScopedVariableId() + "] [type:" + rasAssessmentVariable.getClass().getSimpleName() + "]");
      }
    } else if (rasNode instanceof Label) {
      final Label rasLabelNode = (Label) rasNode;
      // Written fully qualified because the simple name Label already refers to the imported
      // runtime node type.
      return com.weldatec.reflex.ras.rest.model.Label.from(rasLabelNode);
    } else if (rasNode instanceof FormGroup) {
      final FormGroup rasFormGroupNode = (FormGroup) rasNode;
      return QuestionGroup.from(rasFormGroupNode);
    } else if (rasNode instanceof AssessmentFactorNode) {
      final AssessmentFactorNode rasAssessmentFactorNode = (AssessmentFactorNode) rasNode;
      return AssessmentFactorQuestionGroup.from(rasAssessmentFactorNode);
    } else {
      // A null node matches none of the instanceof checks and ends up here, where rasNode.getId()
      // throws a NullPointerException instead of this message.
      throw new RuntimeException(
          "Questionnaire node could not be mapped: Unsupported node type. [nodeId:" +
          rasNode.getId() + "] [nodeType:" + rasNode.getClass().getSimpleName() + "]");
    }
  }
}
