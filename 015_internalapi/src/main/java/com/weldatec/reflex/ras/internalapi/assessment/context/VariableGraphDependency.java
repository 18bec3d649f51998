/*
 * An edge of the variable graph from a parent node to a child node, qualified by a graph context,
 * a require type, an index and a token; edges are mutually comparable.
 */
package com.weldatec.reflex.ras.internalapi.assessment.context;

public interface VariableGraphDependency extends Comparable<VariableGraphDependency> {

    enum RequireType {
        REQUIRE_ALWAYS, REQUIRE_IF_MISSING, REQUIRE_NEVER, NOT_APPLICABLE
    }

    VariableGraphNode getParent();

    VariableGraphNode getChild();

    VariableGraphContext getContext();

    RequireType getRequireType();

    String getIndex();

    String getToken();

}
