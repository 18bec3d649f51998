/*
 * Base factory that turns a runtime questionnaire question node, or a bare assessment variable,
 * into a REST question. The final createQuestionnaireElement has the subclass create the question
 * through createQuestion. It then copies texts, declarative statements, the required flag, the
 * source variable and the assignment from the variable. Reflexive information is set only when the
 * factory is built from a node. The element id and scope both come from the variable.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.rest.model.ElementScope;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QuestionFactory<F extends QuestionFactory<?, Q, V>, Q extends Question<?, ?>, V extends AssessmentVariable> extends QuestionnaireElementFactory<F, Q, V> {

  protected final Logger log = LoggerFactory.getLogger(getClass());


  /**
   * Null when the factory is built from a variable alone, in which case no reflexive flags are
   * set.
   */
  protected com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode;
  protected final V rasAssessmentVariable;

  protected QuestionFactory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
    // The node's variable is cast to V, then passed to the parent and also stored in this class.
    super((QuestionnaireNode) rasQuestionNode, (V) rasQuestionNode.getVariable());
    this.rasQuestionNode = rasQuestionNode;
    this.rasAssessmentVariable = (V) rasQuestionNode.getVariable();
  }

  protected QuestionFactory(V rasAssessmentVariable) {
    super(rasAssessmentVariable);
    this.rasAssessmentVariable = rasAssessmentVariable;
  }

  @Override
  protected final Q createQuestionnaireElement() {
    final Q restQuestion = createQuestion();

    restQuestion.setHint(rasAssessmentVariable.getHelpText());
    restQuestion.setSubText(rasAssessmentVariable.getSubText().orElse(null));
    restQuestion.setInfoText(rasAssessmentVariable.getInfoText().orElse(null));
    // A new list is always set, and it is empty when the variable has no statements, so the
    // question never gets null here.
    List<String> declarativeStatements = new ArrayList<>();
    if (rasAssessmentVariable.getDeclarativeStatements() != null) {
      declarativeStatements.addAll(rasAssessmentVariable.getDeclarativeStatements());
    }
    restQuestion.setDeclarativeStatements(declarativeStatements);
    // Required is the inverse of the variable's optional flag.
    restQuestion.getConstraints().setRequired(!rasAssessmentVariable.isOptional());
    restQuestion.setSourceAssessmentVariable(rasAssessmentVariable);
    restQuestion.setAssignedTo(rasAssessmentVariable.getAssignedTo());

    if (rasQuestionNode != null) {
      switch (restQuestion.getType()) {
        case ASSESSMENT_FACTOR_SEARCH_QUESTION:
          // Assessment factor search questions always have reflexive questions
          restQuestion.setHasReflexiveQuestions(true);
          break;
        default:
          // Any other question type is reflexive exactly when its node is not a leaf.
          restQuestion.setHasReflexiveQuestions(!rasQuestionNode.isLeaf());
          break;
      }
      // createReflexiveOn is called only when the flag is true, so subclasses are never asked for
      // reflexive data on leaf questions.
      if (restQuestion.getHasReflexiveQuestions()) {
        restQuestion.setReflexiveOn(createReflexiveOn(rasQuestionNode));
      }
    }

    return restQuestion;
  }

  protected abstract Q createQuestion();

  protected abstract List<String> createReflexiveOn(
      com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestion);

  protected final String questionnaireElementId() {
    // The element id is the variable's scoped id.
    return rasAssessmentVariable.getScopedVariableId();
  }

  @Override
  protected final ElementScope elementScope() {
    return ElementScope.from(rasAssessmentVariable.getScope()).create();
  }

}
