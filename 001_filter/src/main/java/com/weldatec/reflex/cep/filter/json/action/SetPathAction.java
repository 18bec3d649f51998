/*
 * Sets the field at the end of a dotted path and creates missing intermediate objects: pattern
 * ["a","b"] turns {} into {"a":{"b":value}}.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SetPathAction extends PathAction {
    private final JsonNode value;

    public SetPathAction(String[] pattern, Object value) {
        super(pattern);
        this.value = SetFieldAction.fromObj(value);
    }

    @Override
    protected void applyPathAction(ObjectNode currentNode, String field) {
            currentNode.set(field, value);
    }
}
