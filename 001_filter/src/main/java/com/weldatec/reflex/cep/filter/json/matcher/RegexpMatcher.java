/*
 * Matches text nodes whose whole value fits the regular expression; other node types never match.
 * It implements NodeMatcher directly instead of extending NodeBuilderDsl, so it offers no .not().
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

public class RegexpMatcher implements NodeMatcher {

    private final String regexp;

    public RegexpMatcher(String regexp) {
        this.regexp = regexp;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        // String.matches requires the entire string to match, so "a.*" accepts "abc" but "b" does
        // not. The pattern is compiled again on each call.
        return node.isTextual()
                && node.textValue().matches(regexp);
    }

    @Override
    public String toString() {
        return "regexp(\"" + regexp + "\")";
    }
}
