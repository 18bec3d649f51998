package com.weldatec.reflex.cep.filter.json;

/**
 * Pairs a matcher with the action run on every node it accepts.
 */
public final class NodeRule {
	private final NodeMatcher matcher;
	private final NodeAction action;

	/**
	 * Creates a new NodeRule.
	 *
	 * @param matcher
	 *            decides which nodes are checked by the filterAction
	 * @param action
	 *            is executed for every node that matched the matcher
	 */
	public NodeRule(NodeMatcher matcher, NodeAction action) {
		this.matcher = matcher;
		this.action = action;
	}

    public NodeMatcher getMatcher() {
        return matcher;
    }

    public NodeAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "on(" + matcher.toString() + ").then(" + action.toString() + ")";
    }
}
