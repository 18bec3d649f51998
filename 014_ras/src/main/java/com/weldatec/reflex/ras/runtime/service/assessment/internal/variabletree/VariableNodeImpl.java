/*
 * A mutable tree node that wraps one assessment variable. Its identity data (name, scoped id,
 * token, hidden, new and valid flags) is fixed at construction. Children, the leaf flag and the
 * options that open sub questions are filled in afterwards by package code through addChildNodes,
 * setLeaf and setOptionsCausingSubQuestions.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class VariableNodeImpl implements VariableNode {

    private final AssessmentVariable variable;

    /**
     * getChildNodes returns this list as is, so changes made by callers show up in this node and
     * in the count printed by toString.
     */
    private final List<Node> childNodes = Lists.newArrayList();
    private boolean leaf;
    private final String token;
    /**
     * Starts as an empty set that keeps insertion order. The setter stores the caller's collection
     * itself, so later changes to that collection are visible through
     * getLiteralsCauseSubQuestions.
     */
    private Collection<String> optionsCausingSubQuestions = new LinkedHashSet<>();
    private final boolean hidden;
    private final boolean isNew;
    private final boolean valid;

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    VariableNodeImpl(AssessmentVariable variable, String token, boolean hidden, boolean isNew, boolean valid) {
        // A null variable fails with IllegalArgumentException. The token is not checked and may be
        // null.
        Preconditions.checkArgument(variable != null, "variable must not be null");
        this.variable = variable;
        leaf = false;
        this.token = token;
        this.hidden = hidden;
        this.isNew = isNew;
        this.valid = valid;
    }

    @Override
    public AssessmentVariable getVariable() {
        return variable;
    }

    @Override
    public List<Node> getChildNodes() {
        return childNodes;
    }

    /**
     * Appends the nodes in the given order and keeps duplicates; a null list throws from addAll.
     */
    void addChildNodes(List<Node> childNodes) {
        this.childNodes.addAll(childNodes);
    }

    @Override
    public String toString() {
        // For a node with two children this reads "<scoped id> - 2 childNodes".
        return variable.getScopedVariableId() + " - " + childNodes.size() + " childNodes";
    }

    @Override
    public boolean isLeaf() {
        return leaf;
    }

    @Override
    public String getName() {
        return variable.getId();
    }

    @Override
    public String getScopedId() {
        return variable.getScopedVariableId();
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public Collection<String> getLiteralsCauseSubQuestions() {
        return optionsCausingSubQuestions;
    }

    public void setOptionsCausingSubQuestions(Collection<String> options) {
        optionsCausingSubQuestions = options;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
