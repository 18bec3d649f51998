/*
 * Factory contract for the objects that make up the variable graph: form-group and factor-group
 * contexts, dependencies between graph nodes, non-leaf and sub-question markers, calculation
 * dependencies, and the context that describes what a rule execution reads. Callers supply scopes,
 * ids and flags, and implementations decide how each object is built.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;

import java.util.Collection;

public interface ContextFactory {

	/**
	 * The parent argument lets one form group nest under another form group of the same product.
	 */
	FormGroupContext createFormGroupContext(String id, InsuranceProduct product, FormGroupContext parent, boolean displayId);
	AssessmentFactorGroupContext createAssessmentFactorGroupContext(String id, AssessmentFactor factor, TypeOfRiskCovered torc, boolean displayId);
	VariableGraphDependency createDependency(VariableGraphNode source, VariableGraphNode target);
	/**
	 * The overloads differ only in whether the dependency carries a type string and the graph
	 * context it applies in.
	 */
	VariableGraphDependency createDependency(VariableGraphNode source, VariableGraphNode target, String type, VariableGraphContext context);
	/**
	 * The target is a Require here and a VariableCalculationRequest in the next overload; both
	 * take the same two boolean flags.
	 */
	VariableGraphDependency createVariableDependency(VariableGraphNode source, Require require, String type, VariableGraphContext product, boolean displayOnForm, boolean onlyNumericValues);
	VariableGraphDependency createVariableDependency(VariableGraphNode source, VariableCalculationRequest request, String type, VariableGraphContext context, boolean displayOnForm, boolean onlyNumericValues);
	/**
	 * NonLeaf and HasSubQuestion are keyed by a scope and an id, and HasSubQuestion also takes a
	 * rule string.
	 */
	NonLeaf createNonLeaf(AssessmentVariableContext scope, String globalId);
	HasSubQuestion createHasSubQuestions(AssessmentVariableContext scope, String subQuestionsID, String rule);
	CalculationDependency createCalculationDependency(Variable<?> variable, CalculationVariable calculationVariable);
	/**
	 * Collects the contexts, variables and factor results a rule may read, plus whether it reads
	 * input.
	 */
	RuleExecutionContext createRuleExecutionContext(Collection<AssessmentVariableContext> read, Collection<Variable<?>> readAttributes, Collection<AssessmentFactor> readResults, boolean readInput);
}
