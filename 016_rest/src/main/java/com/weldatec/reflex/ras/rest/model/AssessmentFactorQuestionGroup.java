/*
 * Questionnaire element that groups the questions belonging to one assessment factor and holds
 * that factor as a labeled reference of id and label. Factory builds it from a runtime
 * AssessmentFactorNode, passing both the node and its factor to QuestionnaireElementFactory.
 * createQuestionnaireElement turns the factor into a REST AssessmentFactor to get the reference,
 * and reuses the factor id as the element id. elementScope ties the element to the
 * assessment-factor scope under the same id.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementFactory;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementsTraverser;
import com.weldatec.reflex.ras.runtime.api.questionnaire.AssessmentFactorNode;

import java.util.List;

public class AssessmentFactorQuestionGroup extends QuestionnaireElement {

  @JsonProperty("assessmentFactor")
  @JsonPropertyDescription("The assessment-factor that the questions contained in this group belong to.")
  private LabeledAssessmentFactorReference assessmentFactor;

  public static Factory from(AssessmentFactorNode rasAssessmentFactorNode) {
    return new Factory(rasAssessmentFactorNode);
  }

  /**
   * Leaves assessmentFactor null.
   */
  public AssessmentFactorQuestionGroup(String id) {
    super(id, QuestionnaireElementType.ASSESSMENT_FACTOR_QUESTION_GROUP);
  }

  public AssessmentFactorQuestionGroup(String id, LabeledAssessmentFactorReference assessmentFactor) {
    super(id, QuestionnaireElementType.ASSESSMENT_FACTOR_QUESTION_GROUP);
    this.assessmentFactor = assessmentFactor;
  }

  private AssessmentFactorQuestionGroup() {
  }

  public LabeledAssessmentFactorReference getAssessmentFactor() {
    return assessmentFactor;
  }

  @Override
  public boolean hasSourceAssessmentVariable() {
    // A factor group never has a source assessment variable.
    return false;
  }

  public boolean isEmpty() {
    // Counts only direct children.
    return getChildElements().isEmpty();
  }

  public List<QuestionnaireElement> getAllElements() {
    // Flattens this group's element tree in pre-order.
    return QuestionnaireElementsTraverser.traverse(this).inPreOrder().toList();
  }

  public static final class Factory extends QuestionnaireElementFactory<Factory, AssessmentFactorQuestionGroup, com.weldatec.reflex.ras.api.assessment.AssessmentFactor> {

    private Factory(AssessmentFactorNode rasAssessmentFactorNode) {
      super(rasAssessmentFactorNode, rasAssessmentFactorNode.getFactor());
    }

    @Override
    protected AssessmentFactorQuestionGroup createQuestionnaireElement() {
      // Goes through the REST model only to get a reference with the factor's id and label.
      AssessmentFactor restAssessmentFactor = AssessmentFactor.from(rasQuestionnaireObject).create();
      return new AssessmentFactorQuestionGroup(rasQuestionnaireObject.getId(), restAssessmentFactor.asLabeledReference());
    }

    @Override
    protected ElementScope elementScope() {
      // The scope type is the enum constant's name string, keyed by the factor id.
      return new ElementScope(Scope.ScopeType.ASSESSMENTFACTOR.name(), rasQuestionnaireObject.getId());
    }
  }
}
