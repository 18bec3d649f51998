/*
 * A variable template for numbers: it reports its NumberVariableType and builds a number variable
 * instance from a BigDecimal value.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableType;
import com.weldatec.reflex.ras.api.assessment.variable.instance.NumberVariableInstance;

import java.math.BigDecimal;

/**
 * Template to create a {@link NumberVariableInstance}
 */
public interface NumberVariableTemplate extends VariableTemplate {

	NumberVariableType getNumberVariableType();

	NumberVariableInstance createInstance(BigDecimal value);
}
