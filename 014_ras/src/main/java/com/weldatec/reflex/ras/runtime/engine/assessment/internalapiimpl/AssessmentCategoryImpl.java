package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

/**
 *
 * Implementation of the internal api interface {@link AssessmentCategory}.
 *
 */
public class AssessmentCategoryImpl extends AbstractNamedInternalApiObject implements AssessmentCategory {

    /**
     * The label is stored under this field and only set through setLabel; until then getLabel
     * returns null.
     */
    private String translation;

    /**
     * @param name
     *            of the assessment category.
     */
    public AssessmentCategoryImpl(String name) {
        // Identity (name, equality, hashing) is handled by the named base class; the label plays
        // no part in it.
        super(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        return this.translation;
    }

    /**
     * Sets the translation of the {@link AssessmentCategory}.
     *
     * @param label
     *            The {@link AssessmentCategory} translation.
     */
    public void setLabel(String label) {
        this.translation = label;
    }

}
