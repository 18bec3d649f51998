package com.weldatec.reflex.ras.runtime.api.common;

/**
 * Denotes an object which is uniquely identified by an id.
 */
public interface Identifier {
	
	/**
	 * Returns the id.
	 * @return the id, not null.
	 */
	public String getId();

}
