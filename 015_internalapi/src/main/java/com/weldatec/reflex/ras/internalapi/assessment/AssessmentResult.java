/*
 * Result for one factor under a type of risk covered, carrying a type, attributes and a default
 * flag.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import java.util.Collection;

public interface AssessmentResult {
	TypeOfRiskCovered getTorc ();

	AssessmentFactor getFactor();

	String getType();

	Collection<AssessmentResultAttribute> getAttributes();

	AssessmentResult withAttribute(String name, Object value);
	
	boolean isDefaultResult();
}
