/*
 * Immutable description of one required variable: its implicit and explicit scope ids, its
 * variable id, the parent variable's explicit scope and id, and two display flags. Equality and
 * hashing use the effective scope (explicit if set, otherwise implicit) instead of the two raw
 * scope fields. As a result, two requires that name the same scope in different fields compare
 * equal, and a hash set keeps only one of them.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FlexRuleVariableRequire {
    private final String implicitScopeId, explicitScopeId, variableId, parentVariableExplicitScope, parentVariableId;
    private final boolean forceDisplay, optional;
    
    public FlexRuleVariableRequire(String implicitScopeId, String explicitScopeId, String variableId, String parentVariableExplicitScope, String parentVariableId, boolean forceDisplay, boolean optional) {
        this.implicitScopeId = implicitScopeId;
        this.explicitScopeId = explicitScopeId;
        this.variableId = variableId;
        this.parentVariableExplicitScope = parentVariableExplicitScope;
        this.parentVariableId = parentVariableId;
        this.forceDisplay = forceDisplay;
        this.optional = optional;
    }

    public String getImplicitScopeId() {
        return implicitScopeId;
    }

    public String getExplicitScopeId() {
        return explicitScopeId;
    }
    
    /**
     * The explicit scope always wins. For example, explicit "A" with implicit "B" gives "A",
     * explicit null with implicit "B" gives "B", and both null gives null.
     */
    public String getEffectiveScopeId(){
        if(explicitScopeId != null)
            return explicitScopeId;
        
        return implicitScopeId;
    }
    
    @Deprecated
    public boolean hasEffectiveScopeId(){
        // False only when both the explicit and the implicit scope ids are null.
        return getEffectiveScopeId() != null;
    }

    public String getVariableId() {
        return variableId;
    }

    public String getParentVariableExplicitScope() {
        return parentVariableExplicitScope;
    }

    public String getParentVariableId() {
        return parentVariableId;
    }

    public boolean isForceDisplay() {
        return forceDisplay;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Must hash exactly the fields that equals compares, with the effective scope in place of the
     * raw scope fields, so that equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getEffectiveScopeId())
                .append(variableId)
                .append(parentVariableExplicitScope)
                .append(parentVariableId)
                .append(forceDisplay)
                .append(optional)
                .hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this instanceof test and falls through to false.
        if (obj instanceof FlexRuleVariableRequire) {
            FlexRuleVariableRequire other = (FlexRuleVariableRequire) obj;
            return new EqualsBuilder().
                    append(getEffectiveScopeId(), other.getEffectiveScopeId()).
                    append(variableId, other.variableId).
                    append(parentVariableExplicitScope, other.parentVariableExplicitScope).
                    append(parentVariableId, other.parentVariableId).
                    append(forceDisplay, other.forceDisplay).
                    append(optional, other.optional).
                    isEquals();
        }

        return false;
    }
    
}
