/*
 * Immutable holder of a single scoped variable id, compared by identity only.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public class NonLeaf {
	private final String scopedVariableId;

	public NonLeaf(String scopedVariableId) {
		this.scopedVariableId = scopedVariableId;
	}

	public String getScopedVariableId() {
		return scopedVariableId;
	}
}
