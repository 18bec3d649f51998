/*
 * Action that leaves the entry untouched, for rules that should match without changing anything;
 * it prints as "nothing".
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.Map;

public class NoAction implements NodeAction {
    @Override
    public void apply(Map.Entry<String[], JsonNode> node) {
    }

    @Override
    public String toString() {
        return "nothing";
    }
}
