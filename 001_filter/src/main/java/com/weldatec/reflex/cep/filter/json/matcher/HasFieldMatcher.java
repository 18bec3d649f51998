/*
 * Matches any node that has a field with the given name, whatever the field's value; the path is
 * ignored.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

public final class HasFieldMatcher extends NodeBuilderDsl {

    private final String attributeName;

    public HasFieldMatcher(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        // path() returns a missing node for an absent field, but an explicit JSON null counts as
        // present, so {"a": null} matches has("a").
        return !node.path(attributeName).isMissingNode();
    }

    @Override
    public String toString() {
        return "has(\"" + attributeName + "\")";
    }
}
