/*
 * A single name with an untyped value, attached to an assessment result.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface AssessmentResultAttribute {
	String getName();

	Object getValue();
}
