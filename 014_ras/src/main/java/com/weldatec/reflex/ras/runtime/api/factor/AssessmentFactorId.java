package com.weldatec.reflex.ras.runtime.api.factor;

import com.weldatec.reflex.ras.runtime.api.common.Identifier;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

/**
 * Represents an assessment factor identified by a unique id.
 */
public class AssessmentFactorId implements Identifier, Scope {
	
	private final String id;
	
	/**
	 * Constructs a new assessment factor id predefined with an id.
	 * @param id identifies an assessment factor uniquely.
	 */
	public AssessmentFactorId(String id) {
		// The id is stored as given, with no null or empty check, although Identifier promises a
		// non-null id.
		this.id = id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getId() {
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Scope.Type getType() {
		// Every assessment factor id scopes its variables to a factor.
		return Scope.Type.FACTOR;
	}
	
}
