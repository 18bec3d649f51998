/*
 * Models one directed edge of a variable graph from a parent node to a child node, with an
 * optional dotted index, an optional context and a require type. Sorting compares only the index,
 * segment by segment, and requires both edges to share a context. Equality and hashing use all
 * five fields. getToken joins the context id, the two scoped node ids and the index into one
 * labelled string.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

public class VariableGraphDependencyImpl implements VariableGraphDependency{

  private static final String CONTEXT = "Context: ";
  private static final String PARENT = "Parent: ";
  private static final String CHILD = "Child: ";
  private static final String INDEX = "Index: ";
  private static final String NOT_AVAILABLE = "N/A";
  private static final String MINUS_ONE = "-1";
  private static final String PIPE = " | ";

  private final VariableGraphNode parent;
  private final VariableGraphNode child;
  // null or a dot-separated numeric index of this dependency
  private final String index;
  private final VariableGraphContext context;
  private final RequireType requireType;

  /**
   * Parent and child are rejected with a NullPointerException when null; index, context and
   * require type are stored as given and may be null.
   */
  public VariableGraphDependencyImpl(VariableGraphNode parent, VariableGraphNode child,
      String index, VariableGraphContext context, RequireType requireType) {
    super();
    this.parent = Preconditions.checkNotNull(parent);
    this.child = Preconditions.checkNotNull(child);
    this.index = index;
    this.context = context;
    this.requireType = requireType;
  }

  public VariableGraphDependencyImpl(VariableGraphNode parent, VariableGraphNode child,
      String index, VariableGraphContext context) {
    this(parent, child, index, context, RequireType.NOT_APPLICABLE);
  }

  @Override
  public VariableGraphNode getParent() {
    return parent;
  }

  @Override
  public VariableGraphNode getChild() {
    return child;
  }

  @Override
  public VariableGraphContext getContext() {
    return context;
  }

  @Override
  public RequireType getRequireType() {
    return requireType;
  }

  public String getIndex() {
    return index;
  }

  @Override
  public int compareTo(VariableGraphDependency o) {
    // The argument must be a VariableGraphDependencyImpl or the cast throws ClassCastException,
    // and the context check then throws IllegalStateException when the two contexts differ.
    VariableGraphDependencyImpl other = (VariableGraphDependencyImpl) o;
    assertContextsEqual(other);

    // A null index sorts before any non-null one, and two null indexes compare equal.
    if (index == null) {
      return other.index == null ? 0 : -1;
    }
    if (other.index == null) {
      return 1;
    }
    String[] thisSplit = index.split("\\.");
    String[] otherSplit = other.index.split("\\.");
    // Segments are compared as integers, so "1.2" sorts before "1.10" because the second segments
    // give 2 - 10 = -8; a non-numeric segment makes parseInt throw NumberFormatException.
    for (int i = 0; i < thisSplit.length && i < otherSplit.length; i++) {
      int thisInt = Integer.parseInt(thisSplit[i]);
      int otherInt = Integer.parseInt(otherSplit[i]);
      if (thisInt != otherInt) {
        return thisInt - otherInt;
      }
    }
    // When one index is a prefix of the other, the shorter sorts first: "1" against "1.0" returns
    // 1 - 2 = -1.
    return thisSplit.length - otherSplit.length;
  }

  private void assertContextsEqual(VariableGraphDependencyImpl other) {
    Preconditions.checkState(Objects.equal(this.context, other.context));
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(parent, child, index, context, requireType);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    VariableGraphDependencyImpl other = (VariableGraphDependencyImpl) obj;
    return Objects.equal(parent, other.parent) &&
        Objects.equal(child, other.child) &&
        Objects.equal(index, other.index) &&
        Objects.equal(context, other.context) &&
        Objects.equal(requireType, other.requireType);
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append(parent).append(" --> ").append(child);
    if (index != null) {
      b.append(" (").append(index).append(")");
    }
    return b.toString();
  }

  @Override
  public String getToken() {
    StringBuilder builder = new StringBuilder();
    // A missing context becomes "N/A" and a missing index becomes "-1", so every labelled part of
    // the token has a value; with context id C, scoped ids a and b and index 1.2 the result is
    // "Context: C | Parent: a | Child: b | Index: 1.2".
    String contextString = context==null?NOT_AVAILABLE:context.getId();
    String indexString = index==null?MINUS_ONE:index;

    builder.append(CONTEXT).append(contextString);
    builder.append(PIPE).append(PARENT).append(parent.getScopedId());
    builder.append(PIPE).append(CHILD).append(child.getScopedId());
    builder.append(PIPE).append(INDEX).append(indexString);

    return builder.toString();
  }

}
