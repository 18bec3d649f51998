/*
 * Deletes the matched node from its parent object or array, since the walking entries treat
 * setValue(null) as removal.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.Map;

public final class RemoveAction implements NodeAction {
    @Override
    public void apply(Map.Entry<String[], JsonNode> node) {
        node.setValue(null);
    }

    @Override
    public String toString() {
        return "remove";
    }
}
