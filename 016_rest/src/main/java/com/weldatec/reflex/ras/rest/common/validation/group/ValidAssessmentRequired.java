package com.weldatec.reflex.ras.rest.common.validation.group;

/**
 * Validates if the objects has an assessment.
 */
public interface ValidAssessmentRequired {
    // Validation group marker - no code required.
}
