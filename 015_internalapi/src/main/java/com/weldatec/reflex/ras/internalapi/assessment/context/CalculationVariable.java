/*
 * Exposes a calculation's main variable, its member context as one string, and its target
 * variable.
 */
package com.weldatec.reflex.ras.internalapi.assessment.context;

import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

public interface CalculationVariable {

	Variable<?> getMainVariable();

	String getMemberContext();

	Variable<?> getTargetVariable();

}
