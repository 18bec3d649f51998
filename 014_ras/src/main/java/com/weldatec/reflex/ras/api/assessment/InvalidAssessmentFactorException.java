/*
 * A narrower AssessmentServiceException with only a formatted message and no cause, so callers can
 * catch this case on its own.
 */
package com.weldatec.reflex.ras.api.assessment;

public class InvalidAssessmentFactorException extends AssessmentServiceException {

    private static final long serialVersionUID = 4986513255744148030L;

    public InvalidAssessmentFactorException(String format, Object... args) {
        super(format, args);
    }

}
