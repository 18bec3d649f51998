/*
 * Pairs a calculation variable with the variable it calculates, exposed as two read-only getters.
 */
package com.weldatec.reflex.ras.internalapi.assessment.context;

import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

public interface CalculationDependency {
	CalculationVariable getCalculationVariable();
	Variable<?> getCalculatedVariable();
}
