package com.weldatec.reflex.ras.api.assessment.variable.instance;

/**
 * References an assessment factor by id, with the label the client gave it.
 */
public class AssessmentFactorReference {

    private final String assessmentFactorId;
    private final String label;

    /**
     * Stored as given; with no equals, references compare by identity.
     */
    public AssessmentFactorReference(String assessmentFactorId, String label) {

        this.assessmentFactorId = assessmentFactorId;
        this.label = label;
    }

    public String getAssessmentFactorId() {

        return assessmentFactorId;
    }

    public String getLabel() {

        return label;
    }
}
