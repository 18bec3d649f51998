/*
 * Unchecked exception whose message is built with String.format from a format string and its
 * arguments, optionally wrapping a cause.
 */
package com.weldatec.reflex.ras.api.assessment;

public class AssessmentServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AssessmentServiceException(String format, Object... args) {
        super(String.format(format, args));
    }

    public AssessmentServiceException(Throwable cause, String format, Object... args) {
        super(String.format(format, args), cause);
    }
}
