/*
 * Base for converting a REST question into an assessment variable instance. Subclasses build the
 * variable in toRASAssessmentVariable and can use two final helpers: one derives the variable id
 * from the question's compound id, and one converts the question's scope.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.CompoundVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.rest.model.Question;

public abstract class QuestionConverter<Q extends Question<?, ?>, V extends AssessmentVariableInstance<?>> implements ModelConverter<Q> {

  protected final Q restQuestion;

  protected QuestionConverter(Q restQuestion) {
    this.restQuestion = restQuestion;
  }

  public abstract V toRASAssessmentVariable();

  protected final AssessmentVariableId toRASAssessmentVariableId() {
    // The question id is parsed as a compound id, and only its variable-id part is kept.
    return new AssessmentVariableId(CompoundVariableId.parse(restQuestion.getId()).getVariableId());
  }

  protected final Scope toRASScope() {
    return restQuestion.getScope().convert().toRASScope();
  }
}
