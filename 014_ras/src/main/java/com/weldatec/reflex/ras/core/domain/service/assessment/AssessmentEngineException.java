/*
 * Unchecked exception signalling an assessment engine failure, carrying a message and optionally
 * the underlying exception as its cause.
 */
package com.weldatec.reflex.ras.core.domain.service.assessment;

public class AssessmentEngineException extends RuntimeException {
    private static final long serialVersionUID = -8685030662370066450L;

    public AssessmentEngineException(final String errorMessage) {
        super(errorMessage);
    }

    public AssessmentEngineException(final String errorMessage, final Exception cause) {
        super(errorMessage, cause);
    }


}
