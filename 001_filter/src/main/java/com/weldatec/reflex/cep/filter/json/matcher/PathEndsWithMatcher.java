/*
 * Matches nodes whose path ends with the pattern segments, whatever the node holds.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;

import java.util.Arrays;

public class PathEndsWithMatcher extends NodeBuilderDsl {

    private final String[] pattern;

    public PathEndsWithMatcher(String[] pattern) {
        this.pattern = pattern;
    }

    public String[] getPattern() {
        return pattern;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        // When the lengths are equal, the whole path must equal the pattern. A longer path is
        // compared only by its tail, so pattern ["b", "c"] against path ["a", "b", "c"] compares
        // ["b", "c"] and matches. A pattern longer than the path never matches.
        if (pattern.length == path.length)
            return Arrays.equals(pattern, path);

        if (pattern.length < path.length)
            return Arrays.equals(pattern, Arrays.copyOfRange(path, path.length - pattern.length, path.length));

        return false;
    }

    @Override
    public String toString() {
        return "pathEndsWith(\"" + Joiner.on('.').join(pattern) + "\")";
    }
}
