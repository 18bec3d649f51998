/*
 * Pairs the boolean outcome of a flex rule condition with the variables it required, kept in
 * insertion order; both values are fixed at construction, and the set is returned as passed.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import java.util.LinkedHashSet;

public class FlexRuleConditionResult {

    private final boolean result;
    private final LinkedHashSet<FlexRuleVariableRequire> variableRequires;

    public FlexRuleConditionResult(boolean result, LinkedHashSet<FlexRuleVariableRequire> variableRequires) {
        this.result = result;
        this.variableRequires = variableRequires;
    }

    public boolean getResult() {
        return result;
    }

    public LinkedHashSet<FlexRuleVariableRequire> getVariableRequires() {
        return variableRequires;
    }
}
