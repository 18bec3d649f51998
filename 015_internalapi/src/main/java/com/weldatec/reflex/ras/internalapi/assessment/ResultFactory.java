/*
 * Creates a factor's result for a type of risk covered, either from a status or as a default.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface ResultFactory {

	AssessmentResult createResult(TypeOfRiskCovered torc, AssessmentFactor factor, String status);
	AssessmentResult createDefaultResult(TypeOfRiskCovered torc, AssessmentFactor factor, String defaultResult);
}
