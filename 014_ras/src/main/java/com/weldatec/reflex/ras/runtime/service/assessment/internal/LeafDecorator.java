/*
 * Walks an already built variable tree depth-first and, on every variable node, records whether it
 * is a leaf and which of its options cause sub-questions. Other node types are left unchanged, but
 * their children are still visited. A node is a leaf unless its scoped id appears in the nonLeafs
 * set given to the constructor.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal;

import com.weldatec.reflex.ras.runtime.engine.assessment.internal.HasSubQuestionInformation;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.Node;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableNodeImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableTree;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Assigns variable tree info like <code>isLeaf</code> and
 * <code>optionsCausingSubQuestions</code> to the {@link VariableNodeImpl}s of an already built
 * {@link VariableTree}.
 */
public class LeafDecorator {

  private final Set<String> nonLeafs;
  private final HasSubQuestionInformation hasSubQuestionInformation;

  public LeafDecorator(
      Set<String> nonLeafs, HasSubQuestionInformation hasSubQuestionInformation) {
    this.nonLeafs = nonLeafs;
    this.hasSubQuestionInformation = hasSubQuestionInformation;
  }

  /**
   * Product, factor and other subtrees are decorated in that order, each independently of the
   * others.
   */
  public final void decorate(VariableTree variableTree) {
    decorate(variableTree.getProductSubTree());
    decorate(variableTree.getFactorSubTree());
    decorate(variableTree.getOtherSubTree());
  }

  private void decorate(List<? extends Node> nodes) {
    for (Node node : nodes) {
      decorate(node);
    }
  }

  private void decorate(Node node) {
    if (node instanceof VariableNodeImpl) {
      VariableNodeImpl variableNode = (VariableNodeImpl) node;

      variableNode.setLeaf(isLeaf(variableNode));
      variableNode.setOptionsCausingSubQuestions(getOptionsCausingSubQuestions(variableNode));
    }

    // Recursion follows the children of every node, so variable nodes nested below non-variable
    // nodes are reached too.
    decorate(node.getChildNodes());
  }

  /**
   * Protected so a subclass can apply a different leaf rule; here any id missing from nonLeafs
   * counts as a leaf.
   */
  protected boolean isLeaf(VariableNodeImpl node) {
    return !nonLeafs.contains(node.getScopedId());
  }

  private Collection<String> getOptionsCausingSubQuestions(VariableNodeImpl node) {
    return hasSubQuestionInformation.getOptionsCausingSubQuestions(node.getScopedId());
  }
}
