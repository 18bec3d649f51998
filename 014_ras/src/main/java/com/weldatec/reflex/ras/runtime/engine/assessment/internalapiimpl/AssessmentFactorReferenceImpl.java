package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;

/**
 * Implementation of the internalapi interface {@link AssessmentFactorReference} returned from an insert result when a
 * rule was assigned to an assessment factor via flow block.
 *
 */
public class AssessmentFactorReferenceImpl implements AssessmentFactorReference {

    /**
     * Both fields may be null; the reference still works and getLabel falls back accordingly.
     */
    private final AssessmentFactor assessmentFactor;
    private final String label;

    /**
     * Creates an instance of {@link AssessmentFactorReferenceImpl}
     *
     * @param assessmentFactor
     *            The assessment factor the rule was assigned to. Can be null.
     * @param label
     *            A text describing the referenced assessment factor. Can be null.
     */
    public AssessmentFactorReferenceImpl(AssessmentFactor assessmentFactor, String label) {
        this.assessmentFactor = assessmentFactor;
        this.label = label;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference#getAssessmentFactor()
     */
    @Override
    public AssessmentFactor getAssessmentFactor() {
        return this.assessmentFactor;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference#getLabel()
     */
    @Override
    public String getLabel() {
        // An explicit label takes precedence over the factor's own label; with neither a label nor
        // a factor present, null is returned.
        if (this.label != null) {
            return this.label;
        } else if (this.assessmentFactor != null) {
            return this.assessmentFactor.getLabel();
        } else {
            return null;
        }
    }

}
