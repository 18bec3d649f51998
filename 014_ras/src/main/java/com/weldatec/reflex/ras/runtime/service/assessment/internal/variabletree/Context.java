/*
 * Per-factor bookkeeping of the nodes created so far, keyed by scoped id, and of the chain of
 * dependencies leading to the node being built, newest first.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Objects;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class Context {
    private final Map<String, Node> nodeMap = new HashMap<>();
    private final LinkedList<VariableGraphDependency> parentChain = new LinkedList<>();

    void setNextParent(VariableGraphDependency dependency) {
        this.cleanChainUpTo(dependency.getParent());
        this.parentChain.addFirst(dependency);
    }

    private void cleanChainUpTo(Object parent) {
        // Keeps only earlier entries whose child is the new dependency's parent. Example: the
        // chain [R→A] followed by A→B gives [A→B, R→A]; a following C→D drops both entries and
        // gives [C→D].
        parentChain.removeIf(next -> !Objects.equal(next.getChild(), parent));
    }

    List<Node> getParentNodes() {
        List<Node> parentNodes = new ArrayList<>();

        for (VariableGraphDependency graphDependency : parentChain) {
            VariableGraphNode parentGraphNode = graphDependency.getParent();
            String parentNodeId = parentGraphNode.getScopedId();
            // Parents without a node registered in this context are skipped, so the result can be
            // shorter than the chain.
            if (!hasNode(parentNodeId)) {
                continue;
            }

            parentNodes.add(getNode(parentNodeId));
        }

        return parentNodes;
    }

    void addNode(String scopedVariableId, Node node) {
        nodeMap.put(scopedVariableId, node);
    }

    private boolean hasNode(String parentScopedId) {
        return nodeMap.containsKey(parentScopedId);
    }

    private Node getNode(String scopedId) {
        return nodeMap.get(scopedId);
    }
}
