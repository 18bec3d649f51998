package com.weldatec.reflex.ras.runtime.service.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.FactorNode;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.Node;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Decorates the AssessmentFactors of the passed {@link VariableTree} with the sorted ids of the Requires and Variables that reference them.
 * This class is the place where the reverse iteration over the variable graph happens; nodes already visited while resolving one factor are
 * skipped, so loops in the graph do not cause endless recursion.
 */
public class AssessmentFactorDecorator {

    private final QuestionnaireInformation questionnaireInformation;

    private final Set<String> initialFactorIds;

    /**
     * This set holds state for a single run, so one instance should run only one decorate call at
     * a time.
     */
    private final Set<String> currentlyVisitedNodes = new HashSet<>();

    public AssessmentFactorDecorator(QuestionnaireInformation questionnaireInformation) {
        this.questionnaireInformation = questionnaireInformation;
        this.initialFactorIds = extractInitialFactors(questionnaireInformation.getInitialFactors());
    }

    private static Set<String> extractInitialFactors(Collection<AssessmentFactor> factors) {
        HashSet<String> factorNames = new HashSet<>();
        for (AssessmentFactor factor : factors) {
            factorNames.add(factor.getName());
        }
        return Collections.unmodifiableSet(factorNames);
    }

    /**
     * Product, factor and other subtrees are walked in turn, and every FactorNode in them gets its
     * referencedBy list replaced.
     */
    public void decorate(VariableTree variableTree) {
        decorate(variableTree.getProductSubTree());
        decorate(variableTree.getFactorSubTree());
        decorate(variableTree.getOtherSubTree());
    }

    private void decorate(Collection<? extends Node> nodes) {
        for (Node node : nodes) {
            if (node instanceof FactorNode) {
                com.weldatec.reflex.ras.api.assessment.AssessmentFactor factor =
                    ((FactorNode)node).getAssessmentFactor();

                ArrayList<String> referencedBy = new ArrayList<>(calculateReferencedBy(factor.getId()));
                // the visited set only applies to the resolution of a single factor
                currentlyVisitedNodes.clear();
                // The ids are sorted so the referencedBy list does not depend on the graph's
                // iteration order.
                Collections.sort(referencedBy);
                factor.setReferencedBy(referencedBy);
            }
            // Child nodes are decorated whether or not the current node is a factor.
            decorate(node.getChildNodes());
        }
    }

    private boolean isInitialFactor(String factorId) {
        return this.initialFactorIds.contains(factorId);
    }

    /**
     * This method executes a reverse iteration over all parents of the given node. Require and Variable parents are collected by their scoped
     * id, AssessmentFactor parents are skipped and resolved further up. Every parent other than the root is resolved recursively; nodes that
     * were already visited yield an empty result.
     *
     * @param factorId - id of the node to determine the referencing Requires and Variables for.
     */
    private Collection<String> calculateReferencedBy(String factorId) {
        // A LinkedHashSet drops ids that are reached along more than one path. The final order
        // comes from the sort in decorate.
        Set<String> refereesIds = new LinkedHashSet<>();
        // A node seen earlier in the current factor's resolution yields an empty set, so cycles
        // and shared ancestors end the recursion and each id is walked at most once per factor.
        if (currentlyVisitedNodes.contains(factorId)) {
            return refereesIds;
        } else {
            currentlyVisitedNodes.add(factorId);
        }

        // The dependencies are looked up by child id, so the walk goes from a node towards the
        // nodes that depend on it.
        Collection<VariableGraphDependency> parentDependencies = questionnaireInformation.getDependenciesByChild(factorId);

        for (VariableGraphDependency parentDependency : parentDependencies) {
            VariableGraphNode parent = parentDependency.getParent();

            if (parent instanceof Require || parent instanceof Variable) {
                String variableId = parent.getScopedId();
                refereesIds.add(variableId);
            } else if (parent instanceof AssessmentFactor) {
                // we must skip all AssessmentFactors and determine their parent as well.
                refereesIds.addAll(calculateReferencedBy(parent.getScopedId()));
            }

            // Every parent except the root is walked further up, including Require and Variable
            // parents, so indirect referees are collected as well. The root ends the upward walk.
            if (!VariableGraphNode.ROOT.equals(parent)) {
                // we also have to calculate the referees of the found parents.
                refereesIds.addAll(calculateReferencedBy(parent.getScopedId()));
            }
        }

        return refereesIds;
    }
}
