/*
 * Unchecked exception carrying only a message. RasAssessmentService catches it and rethrows it
 * wrapped as a client error.
 */
package com.weldatec.reflex.cep.util.ras;

public class KnowledgeBaseLookupException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KnowledgeBaseLookupException(String message) {
        super(message);
    }

}
