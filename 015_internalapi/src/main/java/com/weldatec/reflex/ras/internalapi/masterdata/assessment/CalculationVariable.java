/*
 * Points at an assessment variable used in a calculation, optionally tied to an explicit scope
 * type and scope id. Its name is taken from the wrapped variable descriptor, so that descriptor
 * must be non-null. hasExplicitScope looks only at the scope type, so an id given without a type
 * still counts as no explicit scope.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

public class CalculationVariable extends AbstractModelDescriptor {

    private final Variable.Scope explicitScopeType;
    private final String explicitScopeId;

    private final AssessmentVariableDescriptor variableDescriptor;

    public CalculationVariable(final Variable.Scope explicitScopeType, final String explicitScopeId,
	    final AssessmentVariableDescriptor variableDescriptor) {
	super(variableDescriptor.getName());
	this.explicitScopeType = explicitScopeType;
	this.explicitScopeId = explicitScopeId;
	this.variableDescriptor = variableDescriptor;
    }

    public Variable.Scope getExplicitScopeType() {
	return explicitScopeType;
    }

    public String getExplicitScopeId() {
	return explicitScopeId;
    }

    public AssessmentVariableDescriptor getVariableDescriptor() {
	return variableDescriptor;
    }

    public boolean hasExplicitScope() {
	return explicitScopeType != null;
    }
}
