/*
 * Names a variable by its scope and its local id, and builds one identifier from them; the global
 * scope adds no prefix, while any other scope puts its id in front.
 */
package com.weldatec.reflex.ras.runtime.api.variable;

import com.weldatec.reflex.ras.runtime.api.common.Identifier;

public class AssessmentVariableId implements Identifier {
	private final Scope scope;
	private final String variableId;

	protected AssessmentVariableId(Scope scope, String variableId) {
		this.scope = scope;
		this.variableId = variableId;
	}

	public Scope getScope() {
		return scope;
	}

	public String getVariableId() {
		return variableId;
	}

	@Override
	public String getId() {
		StringBuilder id = new StringBuilder();
		// The global scope's id is null, so skipping it avoids a "null." prefix: product scope
		// "P1" with variable "age" gives "P1.age", while the global scope gives just "age".
		if (scope.getType() != Scope.Type.GLOBAL) {
			id.append(scope.getId());
			id.append(".");
		}
		id.append(variableId);
		return id.toString();
	}

	public static AssessmentVariableId variableId(Scope scope, String variableId) {
		return new AssessmentVariableId(scope, variableId);
	}
}
