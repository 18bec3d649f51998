/*
 * Negates the wrapped matcher for the same path and node, so a missing field that fails has("a")
 * passes has("a").not(). toString prints the postfix form, for example has("a").not().
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

/**
 *  Logical not operation.
 */
public final class NotMatcher extends NodeBuilderDsl {
    private final NodeMatcher matcher;

    public NotMatcher(NodeMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        return !matcher.matches(path, node);
    }

    @Override
    public String toString() {
        return matcher + ".not()";
    }
}
