/*
 * Resolves a key to a string, given a map of named variables.
 */
package com.weldatec.reflex.ras.internalapi.lookuptables;

import java.util.Map;

public interface LookupTable {
	String lookup(String key, Map<String, String> vars) ;
}
