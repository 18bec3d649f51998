/*
 * Combines several node actions into one, running them in list order on the same entry so each
 * sees what the earlier ones changed; toString joins them with commas, as in "remove, nothing".
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.List;
import java.util.Map;

public final class ActionSequence implements NodeAction {
    private final List<NodeAction> actions;

    public ActionSequence(List<NodeAction> actions) {
        this.actions = actions;
    }

    public List<NodeAction> getActions() {
        return actions;
    }

    @Override
    public void apply(Map.Entry<String[], JsonNode> node) {
        for (NodeAction action : actions) {
            action.apply(node);
        }
    }

    @Override
    public String toString() {
        return Joiner.on(", ").join(actions);
    }
}
