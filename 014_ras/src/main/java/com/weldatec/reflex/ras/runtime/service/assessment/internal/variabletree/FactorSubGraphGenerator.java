/*
 * Builds the top-level factor nodes of the variable tree and fills each with its variable subtree.
 * generate first creates nodes for the initial factors, then for the root-level factor
 * dependencies of the flex rules context, and expands each one. Expanding a factor enters a fresh
 * context and node level, then visits the dependencies of the factor's groups through the common
 * generator. It attaches the resulting nodes as the factor's children and recurses into any factor
 * nodes that ended up among them.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class FactorSubGraphGenerator {

    private final QuestionnaireInformation questionnaireInformation;
    private final NodeBuilder nodeBuilder;
    private final ContextHolder contextHolder;
    private final AbstractSubGraphGenerator commonGenerator;

    FactorSubGraphGenerator(QuestionnaireInformation questionnaireInformation,
                            NodeBuilder nodeBuilder,
                            ContextHolder contextHolder,
                            AbstractSubGraphGenerator commonGenerator) {
        this.questionnaireInformation = questionnaireInformation;
        this.nodeBuilder = nodeBuilder;
        this.contextHolder = contextHolder;
        this.commonGenerator = commonGenerator;
    }

    List<FactorNode> generate() {
        // Opens the level that collects the top-level factor nodes; the popNodes call at the end
        // closes it.
        nodeBuilder.pushNodes();

        // Initial factors
        for (AssessmentFactor factor : questionnaireInformation.getInitialFactors()) {
            // Do not create multiple factor nodes
            if (!nodeBuilder.hasFactorNode(factor.getName())) {
                // Use a constant non-null placeholder token
                FactorNodeImpl factorNode = nodeBuilder.createFactorNode(factor, "token");
                this.handleAssessmentFactorGroup(factorNode);
            }
        }

        // Remaining global dependencies
        Collection<VariableGraphDependency> dependencies = questionnaireInformation.getDependenciesByContext(VariableGraphContext.FLEX_RULES);
        Iterator<VariableGraphDependency> iter = dependencies.iterator();
        while (iter.hasNext()) {
            VariableGraphDependency dependency = iter.next();
            if (Objects.equal(dependency.getParent(), VariableGraphNode.ROOT) && dependency.getChild() instanceof AssessmentFactor) {
                AssessmentFactor factor = (AssessmentFactor) dependency.getChild();
                if (!nodeBuilder.hasFactorNode(factor.getName()) && !questionnaireInformation.isToBeSortedAtAnotherLocation(dependency)) {
                    FactorNodeImpl factorNode = nodeBuilder.createFactorNode(factor, dependency.getToken());
                    this.handleAssessmentFactorGroup(factorNode);
                }
                // A root factor dependency is removed from the returned collection whether or not
                // a node was created for it.
                iter.remove();
            }
        }

        // Lists.transform returns a lazy view, so the FactorNode check runs when an element is
        // read, not when this method returns.
        return ensureFactorNodes(nodeBuilder.popNodes());
    }

    void handleAssessmentFactorGroups() {
        for (FactorNodeImpl factorNode : nodeBuilder.getFactorNodes()) {
            this.handleAssessmentFactorGroup(factorNode);
        }
    }

    private void handleAssessmentFactorGroup(FactorNodeImpl factorNode) {
        // Each factor's dependencies therefore start with an empty parent chain and node map, and
        // the pop and leave below restore the outer state.
        contextHolder.enterContext();
        nodeBuilder.pushNodes();

        String factorId = factorNode.getAssessmentFactor().getId();
        // Visit the dependencies of the factor's groups in their given order
        List<VariableGraphDependency> dependencies = collectDependencies(factorId);
        // The size is read again on each pass because delayInsertionIfNecessary may insert a moved
        // dependency further down the list, and that entry must be visited too.
        for (int i = 0; i < dependencies.size(); i++) {
            if (!delayInsertionIfNecessary(dependencies, i)) {
                commonGenerator.visit(dependencies.get(i));
            }
        }

        List<Node> nodes = nodeBuilder.popNodes();
        factorNode.addVariableNodes(nodes);
        contextHolder.leaveContext();

        // Runs after leaving the context, so each nested factor is expanded in its own fresh
        // context instead of inside this one.
        for (FactorNodeImpl newFactorNode : this.extractNewFactorNodes(nodes)) {
            this.handleAssessmentFactorGroup(newFactorNode);
        }
    }

    private List<VariableGraphDependency> collectDependencies(String factorId) {
        List<VariableGraphDependency> dependencies = new ArrayList<>();

        // Dependencies are gathered product by product and cover by cover, and nothing here
        // removes duplicates when several covers lead to the same group.
        for (InsuranceProduct productOrRider : questionnaireInformation.getProducts()) {
            for (InsuranceCover cover : productOrRider.getInsuranceCovers()) {
                TypeOfRiskCovered torc = cover.getTypeOfRiskCovered();
                questionnaireInformation.getAssessmentFactorGroup(factorId, torc)
                        .ifPresent(it -> dependencies.addAll(questionnaireInformation.getDependenciesByContext(it)));
            }
        }

        return dependencies;
    }

    private boolean delayInsertionIfNecessary(List<VariableGraphDependency> dependencies, int index) {
        VariableGraphDependency dependency = dependencies.get(index);
        // Example: take [v, x, g], where v is a variable whose parent has no node yet, g's child
        // is that parent, and g is contained in the questionnaire token. v is copied in after g,
        // giving [v, x, g, v]; index 0 is skipped and v is visited last. Without such a later
        // dependency, v is visited in place.
        if (dependency.getChild() instanceof Require && !nodeBuilder.isParentAvailable(dependency.getParent())) {
            for (int i = index + 1; i < dependencies.size(); i++) {
                if (dependency.getParent().equals(dependencies.get(i).getChild())
                        && questionnaireInformation.isContainedInQuestionnaireToken(dependencies.get(i))) {
                    dependencies.add(i + 1, dependency);
                    return true;
                }
            }
        }
        return false;
    }

    private Collection<FactorNodeImpl> extractNewFactorNodes(Collection<Node> nodes) {
        Collection<FactorNodeImpl> factorNodes = new LinkedList<>();

        for (Node node : nodes) {
            if (node instanceof FactorNodeImpl) {
                factorNodes.add((FactorNodeImpl) node);
            } else {
                // Descends only through non-factor nodes; a factor node's own children are left to
                // its recursive expansion.
                factorNodes.addAll(this.extractNewFactorNodes(node.getChildNodes()));
            }
        }

        return factorNodes;
    }

    private List<FactorNode> ensureFactorNodes(List<Node> popNodes) {
        return Lists.transform(popNodes, node -> {
            Preconditions.checkState(node instanceof FactorNode,
                    String.format("Only FactorNodes expected. Found %s '%s'", node.getClass().getSimpleName(), node.getScopedId()));
            return (FactorNode) node;
        });
    }
}
