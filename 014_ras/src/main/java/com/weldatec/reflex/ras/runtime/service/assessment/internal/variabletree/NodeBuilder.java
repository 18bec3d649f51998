/*
 * Creates the nodes of the variable tree and places them. It keeps a registry of variable nodes by
 * scoped id and another of factor nodes by factor name, so each variable or factor gets at most
 * one node across all generators that share this builder. Callers bracket each output list with
 * pushNodes and popNodes. appendNode puts a node under the first parent node of the current
 * context, or else into the list on top of the stack, while createVariableNodeAtParent links a
 * child directly to a parent node that already exists.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class NodeBuilder {

    private final ContextHolder contextHolder;
    /**
     * Each pushNodes opens a list and popNodes returns it, so nested groups collect their nodes
     * separately. When no context parent takes a node, a list must already be pushed, or
     * Stack.peek throws EmptyStackException.
     */
    private final Stack<List<Node>> nodes;
    private final VariableHolder variableHolder;
    private final FactorHolder factorHolder;
    /**
     * Holds the variable nodes built so far, keyed by scoped id; the variable create methods check
     * it so that no variable is placed twice.
     */
    private final Map<String, VariableNodeImpl> allVariableNodes;
    /**
     * Insertion ordered, so getFactorNodes lists factors in the order they were created.
     */
    private final Map<String, FactorNodeImpl> allFactorNodes;

    protected NodeBuilder(ContextHolder contextHolder, VariableHolder variableHolder, FactorHolder factorHolder) {
        // dependency injection
        this.contextHolder = contextHolder;
        this.variableHolder = variableHolder;
        this.factorHolder = factorHolder;

        nodes = new Stack<>();
        allVariableNodes = new HashMap<>();
        allFactorNodes = new LinkedHashMap<>();
    }

    /**
     * findVariable throws IllegalStateException for an unknown id. The node is registered here
     * before it is placed, so a later call with the same id sees that it already exists.
     */
    private VariableNodeImpl newVariableNode(String scopedVariableId, String token, boolean hidden, boolean isNew,
            boolean valid) {
        VariableNodeImpl newNode = new VariableNodeImpl(variableHolder.findVariable(scopedVariableId), token,
                hidden, isNew, valid);

        this.allVariableNodes.put(scopedVariableId, newNode);

        return newNode;
    }

    private FactorNodeImpl newFactorNode(String factorId, String token) {
        return new FactorNodeImpl(factorHolder.findFactor(factorId), token);
    }

    private List<Node> getCurrentNodes() {
        return nodes.peek();
    }

    public void setNextParent(VariableGraphDependency dependency) {
        contextHolder.getCurrentContext().setNextParent(dependency);
    }

    public void createVariableNode(Require child, String token, boolean hidden, boolean isNew, boolean valid) {
        createVariableNode(child.getScopedId(), token, hidden, isNew, valid);
    }

    void createLabelNode(String scopedVariableId, String token) {
        createVariableNode(scopedVariableId, token, false, false, false);
    }

    /**
     * Skips, without any error, ids that already have a node or that the variable holder does not
     * know.
     */
    private void createVariableNode(String scopedVariableId, String token, boolean hidden, boolean isNew, boolean valid) {
        if (!hasVariableNode(scopedVariableId) && variableHolder.hasVariable(scopedVariableId)) {
            VariableNodeImpl variableNode = newVariableNode(scopedVariableId, token, hidden, isNew, valid);
            appendNode(variableNode);
        }
    }

    private void appendNode(Node node) {
        boolean added = false;

        // Inside a context the node goes under the first parent node and is also recorded in the
        // context by scoped id; when there is no parent node it falls through to the list on top
        // of the stack.
        if (contextHolder.isContextAvailable()) {
            Context context = contextHolder.getCurrentContext();

            List<Node> parentNodes = context.getParentNodes();
            if (!parentNodes.isEmpty()) {
                parentNodes.get(0).getChildNodes().add(node);
                added = true;
            }

            context.addNode(node.getScopedId(), node);
        }

        if (!added) {
            getCurrentNodes().add(node);
        }
    }

    /**
     * For a factor name that is already built, returns the existing node with the token of the
     * first call; only a new factor is registered and appended.
     */
    public FactorNodeImpl createFactorNode(AssessmentFactor child, String token) {
        String factorId = child.getName();
        if (!hasFactorNode(factorId)) {
            FactorNodeImpl factorNode = newFactorNode(factorId, token);

            allFactorNodes.put(factorId, factorNode);

            appendNode(factorNode);
        }

        return allFactorNodes.get(factorId);
    }

    /**
     * The id is the product name and the group name joined by a dot, e.g. "Life" and "Health" give
     * "Life.Health". This id must be a known variable, or newVariableNode throws. An existing node
     * is returned unchanged.
     */
    protected VariableNodeImpl createFormGroupVariableNode(FormGroupContext subFormGroup, String token) {
        String scopedVariableId = getScopedVariableId(subFormGroup);
        if (!hasVariableNode(scopedVariableId)) {
            VariableNodeImpl formGroupNode = newVariableNode(scopedVariableId, token, false, false, false);

            appendNode(formGroupNode);
        }

        return allVariableNodes.get(scopedVariableId);
    }

    private String getScopedVariableId(FormGroupContext formGroup) {
        return formGroup.getProduct().getName() + "." + formGroup.getName();
    }

    protected void pushNodes() {
        nodes.push(new LinkedList<>());
    }

    public List<Node> popNodes() {
        return nodes.pop();
    }

    protected List<FactorNodeImpl> getFactorNodes() {
        return Lists.newArrayList(allFactorNodes.values());
    }

    /**
     * Returns true if the child already has a node or was attached, and false only if the parent
     * has no node yet, so callers can retry later. For the root, the given nodes and the child go
     * through appendNode; otherwise they go straight into the parent node's children, bypassing
     * both context and stack.
     */
    public boolean createVariableNodeAtParent(VariableGraphNode parent, VariableGraphNode child, List<Node> nodes,
            String token, boolean hidden, boolean isNew, boolean valid) {
        final String parentId = parent.getScopedId();
        final String childId = child.getScopedId();

        // ignore if it is already processed
        if (!hasVariableNode(childId) && !hasFactorNode(childId)) {

            if (Objects.equal(parent, VariableGraphNode.ROOT) && child instanceof Require) {
                for (Node node : nodes) {
                    appendNode(node);
                }

                // Returns true even when createVariableNode skips an unknown variable.
                createVariableNode((Require) child, token, hidden, isNew, valid);

                return true;

            } else if (hasVariableNode(parentId) && child instanceof Require) {
                VariableNodeImpl parentNode = allVariableNodes.get(parentId);
                VariableNodeImpl childNode = newVariableNode(childId, token, hidden, isNew, valid);

                parentNode.getChildNodes().addAll(nodes);// Sub-Graph
                parentNode.getChildNodes().add(childNode);

                return true;

            } else if (hasVariableNode(parentId) && child instanceof AssessmentFactor) {
                VariableNodeImpl parentNode = allVariableNodes.get(parentId);
                FactorNodeImpl childNode = newFactorNode(((AssessmentFactor) child).getName(), token);

                // Registered here because newFactorNode, unlike newVariableNode, does not record
                // the node itself.
                allFactorNodes.put(((AssessmentFactor) child).getName(), childNode);

                parentNode.getChildNodes().addAll(nodes);// Sub-Graph
                parentNode.getChildNodes().add(childNode);

                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * True for the root or for a parent that has a variable node; factor nodes never count as
     * parents.
     */
    public boolean isParentAvailable(VariableGraphNode parent) {
        final String parentId = parent.getScopedId();

        return (Objects.equal(parent, VariableGraphNode.ROOT) || hasVariableNode(parentId));
    }

    private boolean hasVariableNode(String scopedVariableId) {
        return allVariableNodes.containsKey(scopedVariableId);
    }

    boolean hasFactorNode(String factorId) {
        return allFactorNodes.containsKey(factorId);
    }
}
