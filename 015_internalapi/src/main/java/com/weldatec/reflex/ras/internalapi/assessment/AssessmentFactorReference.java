/*
 * Refers to an assessment factor together with its own label.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface AssessmentFactorReference {
	
	AssessmentFactor getAssessmentFactor();
	
	String getLabel();
}
