/*
 * Node for one assessment factor; its name and scoped id are both the factor's id, and its
 * children are the variable nodes collected for it.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;

import java.util.List;

public class FactorNodeImpl implements FactorNode {
    private final AssessmentFactor factor;
    private final List<Node> variables = Lists.newArrayList();
    private final String token;

    FactorNodeImpl(AssessmentFactor factor, String token) {
        this.factor = factor;
        this.token = token;
    }

    @Override
    public AssessmentFactor getAssessmentFactor() {
        return factor;
    }

    @Override
    public List<Node> getChildNodes() {
        // Returns the live list, so changes made by callers show up in this node.
        return variables;
    }

    void addVariableNodes(List<Node> variableNodes) {
        // Appends, so repeated calls add further children after the existing ones instead of
        // replacing them.
        this.variables.addAll(variableNodes);
    }

    @Override
    public String toString() {
        return "FactorNodeImpl [factor=" + factor + ", " + variables.size() + " child variableNodes]";
    }

    @Override
    public String getName() {
        return factor.getId();
    }

    @Override
    public String getScopedId() {
        return this.getName();
    }

    @Override
    public String getToken() {
        return token;
    }
}
