/*
 * Callback run on each tree entry that a rule's matcher accepted.
 */
package com.weldatec.reflex.cep.filter.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public interface NodeAction {
    void apply(Map.Entry<String[], JsonNode> node);
}
