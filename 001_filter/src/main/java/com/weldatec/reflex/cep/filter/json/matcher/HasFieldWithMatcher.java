/*
 * Moves down one level into the named field and applies the inner matcher there, with the path
 * extended by the field name.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

import java.util.Arrays;

public final class HasFieldWithMatcher extends NodeBuilderDsl {

    private final String attributeName;
    private final NodeMatcher fieldMatcher;

    public HasFieldWithMatcher(String attributeName, NodeMatcher fieldMatcher) {
        this.attributeName = attributeName;
        this.fieldMatcher = fieldMatcher;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {

        // copyOf builds a new array one slot longer and leaves the caller's path unchanged, so
        // ["a"] with field "b" becomes ["a", "b"]. If the field is absent, the inner matcher
        // receives a missing node.
        String[] descendingPath = Arrays.copyOf(path, path.length + 1);
        descendingPath[descendingPath.length - 1] = attributeName;

        return fieldMatcher.matches(descendingPath, node.path(attributeName));
    }

    @Override
    public String toString() {
        return "has(\"" + attributeName + "\", " + fieldMatcher + ")";
    }
}
