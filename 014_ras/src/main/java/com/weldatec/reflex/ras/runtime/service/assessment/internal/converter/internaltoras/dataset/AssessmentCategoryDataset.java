/*
 * Wraps a caller-supplied, insertion-ordered set of assessment categories and offers lookup by id
 * through a linear scan.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset;

import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;

import java.util.LinkedHashSet;

public class AssessmentCategoryDataset implements Dataset<AssessmentCategory> {

    private final LinkedHashSet<AssessmentCategory> assessmentCategories;

    public AssessmentCategoryDataset(LinkedHashSet<AssessmentCategory> assessmentCategories) {
        // The caller's set is stored as given, so later changes to it show through getData and
        // findById.
        this.assessmentCategories = assessmentCategories;
    }

    @Override
    public LinkedHashSet<AssessmentCategory> getData() {
        return assessmentCategories;
    }

    @Override
    public AssessmentCategory findById(String id) {
        // Returns the first category in insertion order whose id equals the argument, or null when
        // none matches, including when the set is empty.
        for (AssessmentCategory assessmentCategory : assessmentCategories) {
            if (assessmentCategory.getId().equals(id)) {
                return assessmentCategory;
            }
        }
        return null;
    }

}
