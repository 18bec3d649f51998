/*
 * Declares the state that one rule execution works on: its variable scopes, the known and actual
 * variables, the assessment factors, an assessment result that may be absent, the current
 * tag-assignable, an index prefix, and flags for missing variables and validation errors. Each
 * rule kind has its own boolean precondition check. Three more general checks cover having no
 * result, having all variables set and having all variables valid.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Collection;

public interface RuleExecutionContext {

    Collection<AssessmentVariableContext> getScopes();

    Collection<Variable<?>> getVariables();

    Collection<Variable<?>> getActualVariables();

    Collection<AssessmentFactor> getFactors();

    AssessmentResult getAssessmentResult();

    TagAssignable getCurrentTagAssignable();

    String getIndexPrefix();

    boolean hasAssessmentResult();

    boolean hasMissingVariable();

    boolean hasValidationError();

    /**
     * Of the two variable collections, only the actual variables have an adder here; getVariables
     * has no matching mutator in this interface.
     */
    void addActualVariable(Variable<?> actualVariable);

    void setAssessmentResult(AssessmentResult assessmentResult);

    void setCurrentTagAssignable(TagAssignable currentTagAssignable);

    void setIndexPrefix(String indexPrefix);

    void setMissingVariable(boolean missingVariable);

    void setValidationError(boolean validationError);

    /**
     * Questionnaire nodes are read only through peek and changed only through push and pop; there
     * is no setter for them.
     */
    VariableGraphNode peekQuestionnaireNode();

    void pushQuestionnaireNode(VariableGraphNode questionnaireNode);

    void popQuestionnaireNode();

    boolean verifyPreconditionsForAssessmentFactorGroupRule();

    boolean verifyPreconditionsForFormGroupRule();

    boolean verifyPreconditionsForVariableCalculationRule();

    boolean verifyPreconditionsForInputValidationRule();

    boolean verifyPreconditionsForInsuranceProductRule();

    boolean verifyPreconditionsForDefaultResultInstantiationRule();

    boolean verifyNoResultPrecondition();

    boolean verifyVariablesSetPrecondition();

    boolean verifyVariablesValidPrecondition();
}
