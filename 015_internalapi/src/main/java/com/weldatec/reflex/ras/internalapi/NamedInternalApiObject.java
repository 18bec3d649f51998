/*
 * Common contract for internal API objects that expose a name.
 */
package com.weldatec.reflex.ras.internalapi;

public interface NamedInternalApiObject {

	String getName();
}
