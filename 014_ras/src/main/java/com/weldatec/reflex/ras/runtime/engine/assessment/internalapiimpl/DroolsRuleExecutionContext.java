/*
 * Carries the state of one rule-execution pass: the scopes, variables and factors in play, and the
 * variables actually met. It also holds an optional result, the current tag target, an index
 * prefix and two error flags. Rules set the flags and the result through the setters, and the
 * verify methods read them back to decide whether a kind of rule may still run. Questionnaire
 * nodes form a stack that callers push before descending and pop afterwards.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.RuleExecutionContext;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Collection;
import java.util.LinkedList;

public class DroolsRuleExecutionContext implements RuleExecutionContext {

    private final Collection<AssessmentVariableContext> scopes;
    private final Collection<Variable<?>> variables;
    private final Collection<Variable<?>> actualVariables;
    private final Collection<AssessmentFactor> factors;
    /**
     * Used as a stack with push and peek at the head, so the node pushed most recently is the
     * current parent.
     */
    private final LinkedList<VariableGraphNode> questionnaireNodes;

    private AssessmentResult assessmentResult;
    private TagAssignable currentTagAssignable;
    private String indexPrefix;
    private boolean missingVariable;
    private boolean validationError;

    public DroolsRuleExecutionContext(Collection<AssessmentVariableContext> scopes,
            Collection<Variable<?>> variables, Collection<Variable<?>> actualVariables,
            Collection<AssessmentFactor> factors) {
        this.scopes = scopes;
        this.variables = variables;
        this.actualVariables = actualVariables;
        this.factors = factors;
        // Starts with an empty prefix, no result, no tag target and both flags cleared.
        indexPrefix = "";
        assessmentResult = null;
        currentTagAssignable = null;
        missingVariable = false;
        validationError = false;
        questionnaireNodes = new LinkedList<>();
    }

    public DroolsRuleExecutionContext(Collection<AssessmentVariableContext> scopes,
            Collection<Variable<?>> variables, Collection<AssessmentFactor> factors) {
        // The default collection of actual variables is a LinkedHashSet, so duplicates added
        // through addActualVariable are dropped and insertion order is kept.
        this(scopes, variables, Sets.newLinkedHashSet(), factors);
    }

    public Collection<AssessmentVariableContext> getScopes() {
        return scopes;
    }

    public Collection<Variable<?>> getVariables() {
        return variables;
    }

    public Collection<Variable<?>> getActualVariables() {
        return actualVariables;
    }

    public Collection<AssessmentFactor> getFactors() {
        return factors;
    }

    public AssessmentResult getAssessmentResult() {
        return assessmentResult;
    }

    public TagAssignable getCurrentTagAssignable() {
        return currentTagAssignable;
    }

    public String getIndexPrefix() {
        return indexPrefix;
    }

    public boolean hasAssessmentResult() {
        return assessmentResult != null;
    }

    public boolean hasMissingVariable() {
        return missingVariable;
    }

    public boolean hasValidationError() {
        return validationError;
    }

    public void addActualVariable(Variable<?> actualVariable) {
        // Adds to the collection given at construction, which is stored without copying.
        actualVariables.add(actualVariable);
    }

    public void setAssessmentResult(final AssessmentResult assessmentResult) {
        this.assessmentResult = assessmentResult;
    }

    public void setCurrentTagAssignable(TagAssignable currentTagAssignable) {
        this.currentTagAssignable = currentTagAssignable;
    }

    public void setIndexPrefix(String indexPrefix) {
        this.indexPrefix = indexPrefix;
    }

    public void setMissingVariable(boolean missingVariable) {
        this.missingVariable = missingVariable;
    }

    public void setValidationError(boolean validationError) {
        this.validationError = validationError;

    }

    public VariableGraphNode peekQuestionnaireNode() {
        // Returns null when the stack is empty instead of throwing.
        return questionnaireNodes.peek();
    }

    public void pushQuestionnaireNode(VariableGraphNode currentParent) {
        questionnaireNodes.push(currentParent);
    }

    public void popQuestionnaireNode() {
        // Throws NoSuchElementException when the stack is empty, so each pop needs an earlier
        // matching push.
        questionnaireNodes.pop();
    }

    public boolean verifyPreconditionsForAssessmentFactorGroupRule() {
        // All three conditions must hold: no result yet, no missing variable and no validation
        // error. Once any rule sets a result, later factor-group rules are blocked.
        return !hasAssessmentResult() && !hasMissingVariable() && !hasValidationError();
    }

    public boolean verifyPreconditionsForFormGroupRule() {
        return !hasMissingVariable() && !hasValidationError();
    }

    public boolean verifyPreconditionsForVariableCalculationRule() {
        return !hasMissingVariable() && !hasValidationError();
    }

    public boolean verifyPreconditionsForInputValidationRule() {
        // Only a missing variable blocks input validation, so it still runs after a validation
        // error. Insurance product rules follow the same condition.
        return !hasMissingVariable();
    }

    public boolean verifyPreconditionsForInsuranceProductRule() {
        return !hasMissingVariable();
    }

    public boolean verifyPreconditionsForDefaultResultInstantiationRule() {
        // Nothing blocks default-result instantiation, whether flags or an existing result.
        return true;
    }

    public boolean verifyNoResultPrecondition() {
        return !hasAssessmentResult();
    }

    public boolean verifyVariablesSetPrecondition() {
        return !hasMissingVariable();
    }

    public boolean verifyVariablesValidPrecondition() {
        return !hasValidationError();
    }
}
