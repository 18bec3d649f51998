/*
 * Internal handle that links to an assessment factor and supplies a label for it.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.INTERNAL;

import org.apiguardian.api.API;

@API(status = INTERNAL)
public interface AssessmentFactorReference {
	@API(status = INTERNAL)
	AssessmentFactor getAssessmentFactor();

	@API(status = INTERNAL)
	String getLabel();
}
