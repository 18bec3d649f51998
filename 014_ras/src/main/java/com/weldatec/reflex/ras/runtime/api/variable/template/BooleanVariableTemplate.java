/*
 * A variable template whose createInstance turns a primitive boolean into a boolean assessment
 * variable instance, with no other members.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.instance.BooleanAssessmentVariableInstance;

/**
 * Template to create a {@link BooleanAssessmentVariableInstance}
 */
public interface BooleanVariableTemplate extends VariableTemplate {
	BooleanAssessmentVariableInstance createInstance(boolean value);
}
