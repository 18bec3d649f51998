package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;

import java.util.Arrays;

/**
 * Matches a specified path. {@code "foo.bar.baz"} would match the node {@code baz}
 * in the object {@code {"foo": {"bar": {"baz": "value"}}}}.
 */
public class PathMatcher extends NodeBuilderDsl {

    private final String[] pattern;

    public PathMatcher(String[] pattern) {
        this.pattern = pattern;
    }

    public String[] getPattern() {
        return pattern;
    }

    /**
     * Exact match of every segment; the node content is ignored.
     */
    @Override
    public boolean matches(String[] path, JsonNode node) {
        return Arrays.equals(path, pattern);
    }

    @Override
    public String toString() {
        return "path(\"" + Joiner.on('.').join(pattern) + "\")";
    }
}
