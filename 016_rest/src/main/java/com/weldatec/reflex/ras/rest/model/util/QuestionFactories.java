/*
 * Singleton entry point that picks a question factory from the runtime type of an assessment
 * variable. question() returns the shared instance. from() tests the variable against each
 * supported type in a fixed order and delegates to the matching question class's static from
 * method. A null or unsupported variable raises IllegalArgumentException.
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
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchQuestion;
import com.weldatec.reflex.ras.rest.model.DateQuestion;
import com.weldatec.reflex.ras.rest.model.ListQuestion;
import com.weldatec.reflex.ras.rest.model.MultiSelectionQuestion;
import com.weldatec.reflex.ras.rest.model.NumberQuestion;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.SingleSelectionQuestion;
import com.weldatec.reflex.ras.rest.model.StructureQuestion;
import com.weldatec.reflex.ras.rest.model.TextQuestion;

public final class QuestionFactories {

  /**
   * Created eagerly, and the class holds no other state, so one shared instance serves every
   * caller.
   */
  private static final QuestionFactories instance = new QuestionFactories();

  public final static QuestionFactories question() {
    return instance;
  }

  private QuestionFactories() {
    // Empty for singleton
  }

  public QuestionFactory<? , ? extends Question<?, ?>,  ? extends AssessmentVariable> from(AssessmentVariable rasAssessmentVariable) {
    // Null is rejected first. Every instanceof test is false for null, so it would otherwise reach
    // the unsupported branch, which dereferences the variable.
    if (rasAssessmentVariable == null) {
      throw new IllegalArgumentException("Assessment variable could not be mapped: null");
    } else if (rasAssessmentVariable instanceof BooleanVariable) {
      return SingleSelectionQuestion.from((BooleanVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof StringVariable) {
      return TextQuestion.from((StringVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof NumberVariable) {
      return NumberQuestion.from((NumberVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof DateVariable) {
      return DateQuestion.from((DateVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof SingleSelectionVariable) {
      return SingleSelectionQuestion.from((SingleSelectionVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof MultiSelectionVariable) {
      return MultiSelectionQuestion.from((MultiSelectionVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof AssessmentFactorSearchVariable) {
      return AssessmentFactorSearchQuestion.from((AssessmentFactorSearchVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof StructVariable) {
      return StructureQuestion.from((StructVariable) rasAssessmentVariable);
    } else if (rasAssessmentVariable instanceof ListVariable) {
      return ListQuestion.from((ListVariable) rasAssessmentVariable);
    } else {
      // The message names the scoped variable id and the simple class name of the unmatched type.
      throw new IllegalArgumentException(
          "Assessment variable could not be mapped: Unsupported variable type. [assessmentVariable:"
              + rasAssessmentVariable.getScopedVariableId() + "] [type:"
              + rasAssessmentVariable.getClass().getSimpleName() + "]");
    }
  }

}
