package com.weldatec.reflex.ras.internalapi.assessment.context;

/**
 * A node in the graph which includes dependencies and hence also variables.
 * 
 * This class is used instead of {@link VariableGraphContext} when the {@link RuleExecutionContext} of the current
 * execution is sufficient to identify the context. This is the case for {@link Variable}s (scope); but not for
 * form-groups, for instance,which need to the current "scenario" in addition.
 */
public interface VariableGraphNode {

    String getScopedId();

    /**
     * A shared sentinel that sits at the top of dependency chains. Its scoped id is the fixed
     * string "ROOT".
     */
    VariableGraphNode ROOT = new VariableGraphNode() {
        @Override
        public String toString() {
            return "ROOT";
        }

        @Override
        public String getScopedId() {
            // Delegates to toString so that the id and the printed form cannot drift apart.
            return toString();
        }
    };

}
