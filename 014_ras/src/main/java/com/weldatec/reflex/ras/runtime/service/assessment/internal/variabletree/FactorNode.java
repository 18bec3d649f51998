/*
 * Graph node that also exposes the assessment factor it represents.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;

public interface FactorNode extends Node {
    AssessmentFactor getAssessmentFactor();
}
