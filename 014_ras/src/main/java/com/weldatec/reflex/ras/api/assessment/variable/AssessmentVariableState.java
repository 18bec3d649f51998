/*
 * Lists the three states an assessment variable can have: new, valid or invalid.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

public enum AssessmentVariableState {
    NEW, VALID, INVALID;
}
