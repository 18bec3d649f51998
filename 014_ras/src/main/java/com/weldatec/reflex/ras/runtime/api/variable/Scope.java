package com.weldatec.reflex.ras.runtime.api.variable;

/**
 * Defines the scope of a variable: global, a product or a factor.
 */
public interface Scope {

	/**
	 * Shared singleton for the global scope.
	 */
	Scope GLOBAL = new GlobalScope();

	String getId();

	Type getType();
	
	static enum Type {
		GLOBAL, PRODUCT, FACTOR
	}
}
