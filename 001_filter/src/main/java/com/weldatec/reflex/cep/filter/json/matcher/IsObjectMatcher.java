/*
 * Matches any JSON object node, regardless of its path; the DSL exposes it as the shared isObject
 * field.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

public final class IsObjectMatcher extends NodeBuilderDsl {
    @Override
    public boolean matches(String[] path, JsonNode node) {
        return node.isObject();
    }

    @Override
    public String toString() {
        return "isObject";
    }
}
