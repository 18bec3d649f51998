package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.Scope;

/**
 * Describes a variable independently of its value, together with its {@link Scope}.
 */
public interface VariableTemplate {

	Scope getScope();

	String getId();

	/**
	 * The id qualified by its scope, as opposed to the plain id from getId.
	 */
	String getScopedVariableId();
}
