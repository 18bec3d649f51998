/*
 * Forces subclasses to define their own equality, hashing and string form.
 */
package com.weldatec.reflex.ras.core.domain.model.common;

public abstract class AbstractIdentifier {
	
	abstract public int hashCode();

	abstract public boolean equals(Object obj);
	
	abstract public String toString();
	
}
