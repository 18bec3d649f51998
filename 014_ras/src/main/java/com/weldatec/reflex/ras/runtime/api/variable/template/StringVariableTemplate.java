/*
 * A variable template whose createInstance builds a string assessment variable instance from a
 * String value.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.instance.StringVariableInstance;

/**
 * Template to create a {@link StringVariableInstance}
 */
public interface StringVariableTemplate extends VariableTemplate {

	StringVariableInstance createInstance(String value);
}
