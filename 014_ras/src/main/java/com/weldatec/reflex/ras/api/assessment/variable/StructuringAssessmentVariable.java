/*
 * Declares no methods, so implementing it adds a type but no behaviour.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

public interface StructuringAssessmentVariable {
}
