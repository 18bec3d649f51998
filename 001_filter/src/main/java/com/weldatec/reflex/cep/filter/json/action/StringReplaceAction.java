/*
 * Replaces the matched node, of any type, with a text node holding the fixed string. This works
 * for object fields; for array elements and the root the entry throws
 * UnsupportedOperationException.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.Map;

public class StringReplaceAction implements NodeAction {
    private final String replacement;

    public StringReplaceAction(String replacement) {
        this.replacement = replacement;
    }

    @Override
    public void apply(Map.Entry<String[], JsonNode> entry) {
        entry.setValue(TextNode.valueOf(replacement));
    }

    @Override
    public String toString() {
        return "replaceWith(\"" + replacement + "\")";
    }
}
