/*
 * Deletes one named field from each matched object node; other node kinds, and objects without
 * that field, are left alone.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.Map;

public final class RemoveFieldAction implements NodeAction {
	private final String fieldName;

	public RemoveFieldAction(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
    public void apply(Map.Entry<String[], JsonNode> entry) {
		JsonNode node = entry.getValue();
		if (!node.isObject()) {
			return; // nothing to do
		}
		ObjectNode objectNode = (ObjectNode) node;

		// Only direct fields count: removeField("b") on {"a":{"b":1}} leaves the tree unchanged
		// unless the inner object is matched too.
		if (objectNode.has(fieldName)) {
			objectNode.remove(fieldName);
		}
	}

    @Override
    public String toString() {
        return "removeField(\"" + fieldName + "\")";
    }
}
