/*
 * Sets one named field on each matched object node to a fixed JSON value built once at
 * construction; non-object nodes are skipped.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BigIntegerNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.FloatNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.math.BigInteger;
import java.util.Map;

public final class SetFieldAction implements NodeAction {
	private final String fieldName;
	/**
	 * This one instance is written into every matched object, so all of them share the same node
	 * in the output.
	 */
	private final JsonNode value;

	public SetFieldAction(String fieldName, Object value) {
		this.fieldName = fieldName;
		this.value = fromObj(value);
	}

	@Override
    public void apply(Map.Entry<String[], JsonNode> entry) {
		JsonNode node = entry.getValue();
		if (!node.isObject()) {
			return; // nothing to do
		}
		ObjectNode objectNode = (ObjectNode) node;
		// Replaces an existing field's value, or adds the field if it is absent.
		objectNode.set(fieldName, value);
	}

	/**
	 * Turns a plain Java value into a JSON node, and SetPathAction uses it too. Null becomes a
	 * JSON null, so the field is set rather than removed; a given JsonNode is deep-copied, so
	 * later changes to it are not seen; any other type, such as a BigDecimal or Character, is
	 * rejected with IllegalArgumentException.
	 */
	static JsonNode fromObj(Object obj) {
		if (obj == null) {
			return NullNode.getInstance();
		} else if (obj instanceof JsonNode) {
			return ((JsonNode) obj).deepCopy();
		} else if (obj instanceof Byte) {
			// No byte node is used; a Byte such as 7 becomes the int node 7.
			return IntNode.valueOf(((Byte) obj).byteValue());
		} else if (obj instanceof Short) {
			return ShortNode.valueOf((Short) obj);
		} else if (obj instanceof Integer) {
			return IntNode.valueOf((Integer) obj);
		} else if (obj instanceof Long) {
			return LongNode.valueOf((Long) obj);
		} else if (obj instanceof Float) {
			return FloatNode.valueOf((Float) obj);
		} else if (obj instanceof Double) {
			return DoubleNode.valueOf((Double) obj);
		} else if (obj instanceof Boolean) {
			return BooleanNode.valueOf((Boolean) obj);
		} else if (obj instanceof String) {
			return TextNode.valueOf((String) obj);
		} else if (obj instanceof BigInteger) {
			return BigIntegerNode.valueOf((BigInteger) obj);
		} else if (byte[].class.isInstance(obj)) {
			return BinaryNode.valueOf((byte[]) obj);
		} else {
			throw new IllegalArgumentException("No converter for non primitive object: " + obj);
		}
	}

    @Override
    public String toString() {
        return "setField(\"" + fieldName + "\", " + value + ")";
    }
}
