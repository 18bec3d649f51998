/*
 * Supplies the lookup table for an assessment id, or may throw LookupTableNotFoundException.
 */
package com.weldatec.reflex.ras.internalapi.lookuptables;

public interface LookupTableProvider {
	LookupTable getLookupTable(String assessmentId) throws LookupTableNotFoundException;
}
