/*
 * Exposes the three root lists of a variable tree: product, factor and other.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import java.util.List;

public interface VariableTree {

    List<Node> getProductSubTree();

    List<FactorNode> getFactorSubTree();

    List<Node> getOtherSubTree();
}
