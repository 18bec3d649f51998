/*
 * Default node-building behaviour for graph dependencies, driven by the questionnaire information
 * and writing into a shared NodeBuilder. Each visited dependency first becomes the builder's next
 * parent. Dependencies that are overridden inside a factor group context, or that are sorted
 * elsewhere, are skipped. Variables become nodes or not depending on their require type and
 * whether they are calculated, and search variables also pull in factor nodes from their own
 * context.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;

public class CommonSubGraphGenerator extends AbstractSubGraphGenerator {
    private final QuestionnaireInformation questionnaireInformation;
    private final VariableHolder variableHolder;
    private final NodeBuilder nodeBuilder;
    private final ContextHolder contextHolder;

    CommonSubGraphGenerator(QuestionnaireInformation questionnaireInformation,
                            VariableHolder variableHolder,
                            NodeBuilder nodeBuilder,
                            ContextHolder contextHolder) {
        this.questionnaireInformation = questionnaireInformation;
        this.variableHolder = variableHolder;
        this.nodeBuilder = nodeBuilder;
        this.contextHolder = contextHolder;
    }

    @Override
    protected void beforeVisitDependency(VariableGraphDependency dependency) {
        nodeBuilder.setNextParent(dependency);
    }

    @Override
    protected boolean shouldHandleDependency(VariableGraphDependency dependency) {
        // Sorting elsewhere excludes any dependency, but the override check applies only to
        // dependencies whose context is an AssessmentFactorGroupContext.
        return (!(dependency.getContext() instanceof AssessmentFactorGroupContext)
                || !questionnaireInformation.isOverriddenByAnotherDependency(dependency))
                && !questionnaireInformation.isToBeSortedAtAnotherLocation(dependency);
    }

    @Override
    protected void visitVariable(VariableGraphDependency dependency) {
        Require variable = (Require) dependency.getChild();
        VariableGraphDependency.RequireType requireType = dependency.getRequireType();
        switch (requireType) {
            case REQUIRE_ALWAYS:
                // Calculated variables that are always required get no node.
                if (!variableHolder.isCalculatedVariable(variable)) {
                    nodeBuilder.createVariableNode(variable, dependency.getToken(), false, isNew(variable), isValid(variable));
                }
                break;
            case REQUIRE_IF_MISSING:
                if (variableHolder.isCalculatedVariable(variable)) {
                    nodeBuilder.createVariableNode(variable, dependency.getToken(), false, false, isValid(variable));
                } else {
                    // A non-calculated variable is hidden when it already has a value but is not
                    // in the questionnaire token. Calculated variables are never hidden and are
                    // always passed as not new.
                    boolean hidden = questionnaireInformation.isVariableSet(variable) &&
                            !questionnaireInformation.hasQuestionnaireToken(variable);
                    nodeBuilder.createVariableNode(variable, dependency.getToken(), hidden, isNew(variable), isValid(variable));
                }
                break;
            case REQUIRE_NEVER:
                if (variableHolder.isCalculatedVariable(variable)) {
                    nodeBuilder.createVariableNode(variable, dependency.getToken(), false, false, isValid(variable));
                } else {
                    // A non-calculated variable that is never asked gets no node, but it still
                    // becomes the current context's next parent, so dependencies hanging below it
                    // keep their parent chain. This needs an entered context, because
                    // getCurrentContext peeks a Stack, which throws EmptyStackException when
                    // empty.
                    contextHolder.getCurrentContext().setNextParent(dependency);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected variable require type: " + requireType);
        }

        if (variableHolder.isSearchVariableIncluded(variable)) {
            this.handleSearchVariable(variable);
        }
    }

    /**
     * A variable counts as new when the questionnaire token does not yet carry it; unlike isValid,
     * this check cannot be overridden.
     */
    protected final boolean isNew(Require variable) {
        return !questionnaireInformation.hasQuestionnaireToken(variable);
    }

    protected boolean isValid(Require variable) {
        return questionnaireInformation.isValid(variable);
    }

    private void handleSearchVariable(Require searchVariableRef) {
        Collection<VariableGraphDependency> dependencies =
                questionnaireInformation.getDependenciesBySearchVariableContext(searchVariableRef);
        for (VariableGraphDependency dependency : dependencies) {
            if (!questionnaireInformation.isToBeSortedAtAnotherLocation(dependency)) {
                // Each dependency in the search variable's context is expected to have an
                // AssessmentFactor child; any other child type throws ClassCastException here.
                AssessmentFactor factor = (AssessmentFactor) dependency.getChild();
                nodeBuilder.setNextParent(dependency);
                nodeBuilder.createFactorNode(factor, dependency.getToken());
            }
        }
    }

    @Override
    protected void visit(FormGroupContext subFormGroup, String token) {
        // A FormGroupContext child that passes the filter ends in UnsupportedOperationException
        // unless a subclass overrides this.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void visit(AssessmentFactor child, String token) {
        nodeBuilder.createFactorNode(child, token);
    }

    @Override
    protected void visit(Label child, String token) {
        nodeBuilder.createLabelNode(child.getUniqueLabelId(), token);
    }
}
