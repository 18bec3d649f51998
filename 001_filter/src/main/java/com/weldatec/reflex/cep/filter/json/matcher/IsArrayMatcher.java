/*
 * Matches any array node, regardless of its path; the DSL exposes it as the shared isArray field.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

public final class IsArrayMatcher extends NodeBuilderDsl {
    @Override
    public boolean matches(String[] path, JsonNode node) {
        return node.isArray();
    }

    @Override
    public String toString() {
        return "isArray";
    }
}
