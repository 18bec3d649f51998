/*
 * Holds a category's id and label for grouping assessment factors. All the work is in the base
 * class, and the no-argument constructor starts both values as empty strings.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

/**
 * Represents a question category which groups related AssessmentFactor questions.
 */
public class AssessmentCategory extends AbstractLabeledIdentifiable {

    public AssessmentCategory() {
        super("", "");
    }

    public AssessmentCategory(String id, String label) {
        super(id, label);
    }

    public AssessmentCategory(String categoryId) {
        super(categoryId);
    }
}
