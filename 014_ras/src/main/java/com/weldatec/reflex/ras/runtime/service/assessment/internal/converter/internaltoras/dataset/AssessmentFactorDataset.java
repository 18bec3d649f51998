/*
 * Wraps a caller-supplied, insertion-ordered set of assessment factors and offers lookup by id
 * through a linear scan.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;

import java.util.LinkedHashSet;

public class AssessmentFactorDataset implements Dataset<AssessmentFactor> {

    private final LinkedHashSet<AssessmentFactor> assessmentFactors;

    public AssessmentFactorDataset(LinkedHashSet<AssessmentFactor> assessmentFactors) {
        // The caller's set is stored as given, so later changes to it show through both methods.
        this.assessmentFactors = assessmentFactors;
    }

    @Override
    public AssessmentFactor findById(String id) {
        // Returns the first factor in insertion order whose id equals the argument, or null when
        // none matches or the set is empty.
        for (AssessmentFactor assessmentFactor : assessmentFactors) {
            if (assessmentFactor.getId().equals(id)) {
                return assessmentFactor;
            }
        }
        return null;
    }

    @Override
    public LinkedHashSet<AssessmentFactor> getData() {
        return assessmentFactors;
    }

}
