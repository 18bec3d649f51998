/*
 * Looks up and creates assessment factors by name; one isAvailable overload checks against a given
 * collection of current factors.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import java.util.Collection;

public interface FactorManager {

	boolean isAvailable(Collection<AssessmentFactor> currentFactors, String name);
	boolean isAvailable(String name);
	AssessmentFactor createFactor(String name);
	AssessmentFactor getFactor(String name);

}
