/*
 * Deletes the field at the end of a dotted path; because no missing objects are created, a path
 * that does not exist leaves the tree as it was.
 */
package com.weldatec.reflex.cep.filter.json.action;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemovePathAction extends PathAction {
    public RemovePathAction(String[] pattern) {
        super(pattern);
    }

    @Override
    protected void applyPathAction(ObjectNode currentNode, String field) {
        if (currentNode.has(field)) {
            currentNode.remove(field);
        }
    }

    @Override
    protected boolean createsMissingObjects() {
        return false;
    }
}
