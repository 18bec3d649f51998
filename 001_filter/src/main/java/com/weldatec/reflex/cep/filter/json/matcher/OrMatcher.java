/*
 * Matches a node when any wrapped matcher matches it. The matchers are tried in list order, and it
 * stops at the first success, so later matchers are skipped. An empty list never matches.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

import java.util.List;

public class OrMatcher extends NodeBuilderDsl {

    private final List<NodeMatcher> matchers;

    public OrMatcher(List<NodeMatcher> matchers) {
        this.matchers = matchers;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        for (NodeMatcher matcher : matchers)
            if (matcher.matches(path, node))
                return true;
        return false;
    }

    @Override
    public String toString() {
        return "or(" + Joiner.on(", ").skipNulls().join(matchers) + ")";
    }
}
