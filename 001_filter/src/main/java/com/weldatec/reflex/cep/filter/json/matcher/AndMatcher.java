/*
 * Matches a node only when every wrapped matcher matches it with the same path. It stops at the
 * first matcher that fails, so later matchers are not evaluated. An empty list matches every node.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

import java.util.List;

public final class AndMatcher extends NodeBuilderDsl {

    private final List<NodeMatcher> matchers;

    public AndMatcher(List<NodeMatcher> matchers) {
        this.matchers = matchers;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {

        for (NodeMatcher matcher : matchers)
            if (!matcher.matches(path, node))
                return false;

        return true;
    }

    @Override
    public String toString() {
        return "and(" + Joiner.on(", ").skipNulls().join(matchers) + ")" ;
    }
}
