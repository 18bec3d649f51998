/*
 * Builds the context, dependency and marker objects the engine works with, each call returning a
 * new object and keeping no state between calls. The dependency overloads differ in what they
 * link: two graph nodes, or a node and a Require or VariableCalculationRequest, where the last two
 * first turn the leaf and default-value flags into a require type. Non-leaf and sub-question
 * markers get names prefixed with the scope name unless the scope is GLOBAL. The rule execution
 * context is built with one of two constructor forms chosen by the include-subordinates flag.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.ContextFactory;
import com.weldatec.reflex.ras.internalapi.assessment.HasSubQuestion;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.NonLeaf;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.RuleExecutionContext;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.context.AssessmentFactorGroupContextImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.context.FormGroupContextImpl;

import java.util.Collection;

/**
 *
 * Factory implementation for context objects specific to the drools implementation of the engine.
 *
 */
public class DroolsContextFactory implements ContextFactory {

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#createFormGroupContext(java.lang.
     * String, com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct,
     * com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext, boolean)
     */
    public FormGroupContext createFormGroupContext(String formGroupId, InsuranceProduct insuranceProduct,
            FormGroupContext parentContext, boolean includedAsSubsection) {
        return new FormGroupContextImpl(formGroupId, insuranceProduct, parentContext, includedAsSubsection);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#
     * createAssessmentFactorGroupContext (java.lang.String,
     * com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor,
     * com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered, boolean)
     */
    public AssessmentFactorGroupContext createAssessmentFactorGroupContext(String rootGroupContextName,
            AssessmentFactor assessmentFactor, TypeOfRiskCovered typeOfRiskCovered, boolean annotated) {
        return new AssessmentFactorGroupContextImpl(rootGroupContextName, assessmentFactor, typeOfRiskCovered,
                annotated);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#createDependency(
     * com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode,
     * com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode)
     */
    public VariableGraphDependency createDependency(VariableGraphNode source, VariableGraphNode target) {
        // Fills the id and graph context with null, so dependencies made this way carry neither.
        return createDependency(source, target, null, null);
    }

    @Override
    public VariableGraphDependency createDependency(VariableGraphNode source, VariableGraphNode target, String id,
            VariableGraphContext context) {
        // Node-to-node dependency; unlike the two overloads below it takes no require type.
        return new VariableGraphDependencyImpl(source, target, id, context);
    }

    /**
     * Overload for a Require target; leaf and defaultValue are collapsed into a require type
     * before construction.
     */
    @Override
    public VariableGraphDependency createVariableDependency(VariableGraphNode source, Require require, String id,
            VariableGraphContext context, boolean leaf, boolean defaultValue) {
        return new VariableGraphDependencyImpl(source, require, id, context, getRequireType(leaf, defaultValue));
    }

    /**
     * Same flag mapping as the Require overload, applied to a variable calculation request.
     */
    @Override
    public VariableGraphDependency createVariableDependency(VariableGraphNode source, VariableCalculationRequest require,
            String id, VariableGraphContext context, boolean leaf, boolean defaultValue) {
        return new VariableGraphDependencyImpl(source, require, id, context, getRequireType(leaf, defaultValue));
    }

    /**
     * Converts two flags deciding about the required value into an appropriate
     * {@link VariableGraphDependency.RequireType}.
     *
     * @param leaf
     *            Value indicating if the required variable should be returned at all.
     * @param defaultValue
     *            Value indicating if the required variable should always be asked, even if already present.
     * @return Created {@link VariableGraphDependency.RequireType} enum value.
     */
    private VariableGraphDependency.RequireType getRequireType(boolean leaf, boolean defaultValue) {
        // When leaf is false the result is REQUIRE_NEVER whatever defaultValue says; for example
        // leaf=false with defaultValue=true still yields REQUIRE_NEVER.
        if (leaf) {
            if (defaultValue) {
                // Reached only for leaf=true and defaultValue=true.
                return VariableGraphDependency.RequireType.REQUIRE_ALWAYS;
            }
            // Reached only for leaf=true and defaultValue=false.
            return VariableGraphDependency.RequireType.REQUIRE_IF_MISSING;
        }
        return VariableGraphDependency.RequireType.REQUIRE_NEVER;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#createNonLeaf(com.weldatec.
     * reflex.ras.internalapi.assessment.AssessmentVariableContext, java.lang.String)
     */
    public NonLeaf createNonLeaf(AssessmentVariableContext scope, String name) {
        // Variables with global context are created in a global context!
        if (scope.getScope() != Variable.Scope.GLOBAL) {
            // Qualifies the name with the scope name and a dot: a scope named "building" with name
            // "area" gives "building.area".
            return new NonLeaf(scope.getName() + "." + name);
        } else {
            // A GLOBAL scope adds no prefix, so the name is used as given.
            return new NonLeaf(name);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec
     * .reflex.ras.internalapi.assessment.ContextFactory#createCalculationDependency(com.weldatec
     * .reflex.ras.internalapi.assessment.variable.Variable,
     * com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable)
     */
    public CalculationDependency createCalculationDependency(Variable<?> calculatedVariable,
            CalculationVariable calculationVariable) {
        // No validation; either argument may be null and is stored as given.
        return new CalculationDependencyImpl(calculatedVariable, calculationVariable);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#createHasSubQuestions(com.weldatec
     * .reflex.ras.internalapi.assessment.AssessmentVariableContext, java.lang.String, java.lang.String)
     */
    public HasSubQuestion createHasSubQuestions(AssessmentVariableContext scope, String dependingVariableId,
            String dependingValue) {
        final String scopedVariableId;
        // Same qualifying rule as createNonLeaf with the branches reversed: GLOBAL keeps the id as
        // given, any other scope prefixes its name and a dot.
        if (scope.getScope() == Variable.Scope.GLOBAL) {
            scopedVariableId = dependingVariableId;
        } else {
            scopedVariableId = scope.getName() + "." + dependingVariableId;
        }
        // The depending value is passed on unchanged; only the variable id is qualified.
        return new HasSubQuestion(scopedVariableId, dependingValue);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.ContextFactory#createRuleExecutionContext(
     * java.util.Collection, java.util.Collection, java.util.Collection, boolean)
     */
    public RuleExecutionContext createRuleExecutionContext(Collection<AssessmentVariableContext> evaluationScopes,
            Collection<Variable<?>> ruleScopeNativeVariables, Collection<AssessmentFactor> ruleScopeAssessmentRequires,
            boolean includeSubOrdinates) {
        RuleExecutionContext context;

        // With subordinates included the native variables are passed twice, to the four-argument
        // constructor; otherwise the three-argument constructor receives them once.
        if (includeSubOrdinates) {
            context = new DroolsRuleExecutionContext(evaluationScopes, ruleScopeNativeVariables,
                    ruleScopeNativeVariables, ruleScopeAssessmentRequires);
        } else {
            context = new DroolsRuleExecutionContext(evaluationScopes, ruleScopeNativeVariables,
                    ruleScopeAssessmentRequires);
        }

        return context;
    }
}
