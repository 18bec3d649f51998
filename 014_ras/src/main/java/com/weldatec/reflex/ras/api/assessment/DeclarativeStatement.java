/*
 * Immutable pairing of an assessment variable id with a text. Neither value is checked for null,
 * and toString prints both for logging.
 */
package com.weldatec.reflex.ras.api.assessment;

public class DeclarativeStatement {

    private final String assessmentVariableId;

    private final String text;

    public DeclarativeStatement(String assessmentVariableId, String text) {
        super();
        this.assessmentVariableId = assessmentVariableId;
        this.text = text;
    }

    public String getAssessmentVariableId() {
        return assessmentVariableId;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "DeclarativeStatement [assessmentVariableId=" + assessmentVariableId + ", text=" + text + "]";
    }

}
