/*
 * The global scope: its type is GLOBAL and it has no id, so getId returns null.
 */
package com.weldatec.reflex.ras.runtime.api.variable;

class GlobalScope implements Scope {

	@Override
	public String getId() {
		return null;
	}

	@Override
	public Type getType() {
		return Type.GLOBAL;
	}
}
