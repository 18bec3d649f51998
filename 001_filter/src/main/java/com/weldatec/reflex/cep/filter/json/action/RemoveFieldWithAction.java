/*
 * For each matched object, drops every direct field whose path and value the given matcher
 * accepts. A field's path is the object's path plus the field name, so for an object at ["a"] the
 * field "b" is tested as ["a","b"].
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ObjectArrays;
import com.weldatec.reflex.cep.filter.json.NodeAction;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

import java.util.Iterator;
import java.util.Map;

public final class RemoveFieldWithAction implements NodeAction {
	private final NodeMatcher nodeMatcher;

	public RemoveFieldWithAction(NodeMatcher nodeMatcher) {
		this.nodeMatcher = nodeMatcher;
	}

	@Override
    public void apply(Map.Entry<String[], JsonNode> entry) {
	    String[] path = entry.getKey();
		JsonNode node = entry.getValue();
		if (!node.isObject()) {
			return; // nothing to do
		}
		ObjectNode objectNode = (ObjectNode) node;

		Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String[] fieldPath = ObjectArrays.concat(path, field.getKey());
            JsonNode fieldValue = field.getValue();
            if (nodeMatcher.matches(fieldPath, fieldValue)) {
                // Removing through the iterator keeps the loop valid, and removed fields are
                // already gone when the walk descends into the object.
                fields.remove();
            }
        }
	}

    @Override
    public String toString() {
        return "removeFieldWith(\"" + nodeMatcher + "\")";
    }
}
