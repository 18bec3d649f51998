/*
 * A variable template for dates: it reports the date precision set for the variable, and it builds
 * a date assessment variable instance from a ZonedDateTime.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.DateAssessmentVariableInstance;

import java.time.ZonedDateTime;

/**
 * Template to create a {@link DateAssessmentVariableInstance}
 */
public interface DateVariableTemplate extends VariableTemplate {
	DateVariable.Precision getPrecision();

	DateAssessmentVariableInstance createInstance(ZonedDateTime value);
}
