package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.cep.filter.json.NodeAction;

import java.util.Arrays;
import java.util.Map;

/**
 * Walks a dotted path below an object node to its last segment, creating missing objects on the
 * way where the action asks for it. Example: pattern ["a","b","c"] gives path ["a","b"] and
 * field "c".
 */
abstract class PathAction implements NodeAction {
    protected final String[] path;
    protected final String field;

    public PathAction(String[] pattern) {
        Preconditions.checkArgument(pattern.length > 0, "Argument pattern must not be empty");
        path = Arrays.copyOf(pattern, pattern.length - 1);
        field = pattern[pattern.length - 1];
    }

    @Override
    public void apply(Map.Entry<String[], JsonNode> entry) {
        if (!entry.getValue().isObject()) {
            return;
        }
        ObjectNode currentNode = (ObjectNode) entry.getValue();
        for (String p : path) {
            if (currentNode.path(p).isObject()) {
                currentNode = (ObjectNode) currentNode.path(p);
            } else if (currentNode.path(p).isMissingNode() && createsMissingObjects()) {
                currentNode = currentNode.putObject(p);
            } else {
                return;
            }
        }
        applyPathAction(currentNode, field);
    }

    protected abstract void applyPathAction(ObjectNode currentNode, String field);

    protected boolean createsMissingObjects() {
        return true;
    }
}
