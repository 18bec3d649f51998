/*
 * A variable template for factor searches: createInstance builds a search variable instance from
 * any number of assessment factor references, passed as varargs.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorSearchVariableInstance;

/**
 * Template to create an {@link AssessmentFactorSearchVariableInstance}
 */
public interface SearchVariableTemplate extends VariableTemplate {
	AssessmentFactorSearchVariableInstance createInstance(AssessmentFactorReference... references);
}
