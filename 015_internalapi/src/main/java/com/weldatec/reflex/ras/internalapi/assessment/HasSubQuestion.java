/*
 * Immutable value that pairs a scoped variable id with a literal. Equality and hash code use both
 * fields through Guava's null-tolerant Objects helpers, so instances behave consistently as set
 * members or map keys.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Objects;

public class HasSubQuestion {
	private final String literal;
	private final String scopedVariableId;

	public HasSubQuestion(String scopedVariableId, String literal) {
		this.scopedVariableId = scopedVariableId;
		this.literal = literal;
	}

	public String getLiteral() {
		return literal;
	}

	public String getScopedVariableId() {
		return scopedVariableId;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(scopedVariableId, literal);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Comparing exact classes keeps equals symmetric should subclasses appear.
		if (null == obj || getClass() != obj.getClass()) {
			return false;
		}

		HasSubQuestion that = (HasSubQuestion) obj;
		return Objects.equal(this.scopedVariableId, that.scopedVariableId) &&
				Objects.equal(this.literal, that.literal);
	}
}
