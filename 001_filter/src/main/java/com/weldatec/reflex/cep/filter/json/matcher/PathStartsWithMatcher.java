/*
 * Matches nodes whose path begins with the pattern segments, whatever the node holds.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;

import java.util.Arrays;

public class PathStartsWithMatcher extends NodeBuilderDsl {

    private final String[] pattern;

    public PathStartsWithMatcher(String[] pattern) {
        this.pattern = pattern;
    }

    public String[] getPattern() {
        return pattern;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        // The length check runs first, so a pattern longer than the path fails at once. Otherwise
        // only the leading segments are compared, so pattern ["a"] matches path ["a", "b"].
        return pattern.length <= path.length && Arrays.equals(pattern, Arrays.copyOfRange(path, 0, pattern.length));
    }

    @Override
    public String toString() {
        return "pathStartsWith(\"" + Joiner.on('.').join(pattern) + "\")";
    }
}
