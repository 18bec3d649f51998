/*
 * Holds the three root lists of an assessment variable tree and renders them as indented text for
 * toString. Package code fills the lists through the setters, and callers read each one through an
 * unmodifiable view. Rendering walks every list recursively through getChildNodes.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;

import java.util.Collections;
import java.util.List;

public class VariableTreeImpl implements VariableTree {

    /**
     * Each list starts empty, so the getters return an empty view rather than null before any
     * setter runs.
     */
    private List<Node> productSubTree = Collections.emptyList();
    private List<FactorNode> factorSubTree = Collections.emptyList();
    private List<Node> otherSubTree = Collections.emptyList();

    @Override
    public List<Node> getProductSubTree() {
        // The view wraps the stored list, not a copy, so later changes to the list handed to the
        // setter still show through.
        return Collections.unmodifiableList(productSubTree);
    }

    @Override
    public List<FactorNode> getFactorSubTree() {
        return Collections.unmodifiableList(factorSubTree);
    }

    @Override
    public List<Node> getOtherSubTree() {
        return Collections.unmodifiableList(otherSubTree);
    }

    void setProductSubTree(List<Node> productSubTree) {
        // Null is rejected with IllegalArgumentException, and the list is stored by reference.
        Preconditions.checkArgument(productSubTree != null, "Product sub tree must not be null");
        this.productSubTree = productSubTree;
    }

    void setFactorSubTree(List<FactorNode> factorSubTree) {
        Preconditions.checkArgument(factorSubTree != null, "Factor sub tree must not be null");
        this.factorSubTree = factorSubTree;
    }

    void setOtherSubTree(List<Node> otherSubTree) {
        Preconditions.checkArgument(otherSubTree != null, "Other sub tree must not be null");
        this.otherSubTree = otherSubTree;
    }

    @Override
    public String toString() {
        return render(true);
    }

    /**
     * Writes a header line for each section, followed by its nodes; every root line starts with
     * the ".." prefix.
     */
    private String render(boolean fullScope) {
        StringBuilder builder = new StringBuilder();
        builder.append("ProductSubTree\n");
        builder.append(renderNodes("..", productSubTree, fullScope));

        builder.append("FactorSubTree\n");
        builder.append(renderNodes("..", factorSubTree, fullScope));

        builder.append("OtherSubTree\n");
        builder.append(renderNodes("..", getOtherSubTree(), fullScope));

        return builder.toString();
    }

    /**
     * Works depth-first in pre-order: a node's line comes before all of its descendants, and each
     * level adds "..". A root with one child gives "..root\n....child\n".
     */
    private String renderNodes(String prefix, List<? extends Node> nodes, boolean renderFullScope) {
        StringBuilder builder = new StringBuilder();
        for (Node node : nodes) {
            builder.append(prefix);
            if (renderFullScope) {
                // In full scope, label variables show their plain name and form groups show their
                // scoped id plus " (as subsection)". Every other node shows its scoped id. The
                // short form uses the name for all nodes.
                if (node instanceof VariableNode && (((VariableNode) node).getVariable() instanceof LabelVariable)) {
                    builder.append(node.getName());
                }
                else if (node instanceof VariableNode && (((VariableNode) node).getVariable() instanceof FormGroupVariable)) {
                    builder.append(node.getScopedId());
                    builder.append(" (").append("as subsection)");
                }
                else {
                    builder.append(node.getScopedId());
                }
            }
            else {
                builder.append(node.getName());
            }
            builder.append("\n");

            builder.append(renderNodes(prefix + "..", node.getChildNodes(), renderFullScope));
        }

        return builder.toString();
    }
}
