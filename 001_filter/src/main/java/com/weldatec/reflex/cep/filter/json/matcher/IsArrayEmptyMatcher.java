/*
 * Matches when the named field is absent or has no child elements.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

public final class IsArrayEmptyMatcher extends NodeBuilderDsl {

    private final String attributeName;

    public IsArrayEmptyMatcher(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {
        // elements() yields nothing for scalars or null, so a field holding a string, a number or
        // JSON null also counts as empty, and so does an empty object.
        return node.path(attributeName).isMissingNode()
                || !node.path(attributeName).elements().hasNext();
    }

    @Override
    public String toString() {
        return "isArrayEmpty(\"" + attributeName + "\")";
    }
}
