/*
 * Spring component that builds AssessmentCategory instances from an API category's id and label,
 * from an explicit id and caption, or as the catch-all category whose id and caption are both
 * Global.
 */
package com.weldatec.reflex.ras.rest.model;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class AssessmentCategoryFactory {

    public AssessmentCategory create(final com.weldatec.reflex.ras.api.assessment.AssessmentCategory rasCategory) {
        Objects.requireNonNull(rasCategory, "Assessment Category must not be null.");
        return new AssessmentCategory(rasCategory.getId(), rasCategory.getLabel());
    }

    public AssessmentCategory create(final String id, final String caption) {
        // These checks are stricter than the constructor, which would turn a null into an empty
        // string.
        Objects.requireNonNull(id, "Assessment category ID must not be null.");
        Objects.requireNonNull(caption, "Assessment category caption must not be null.");
        return new AssessmentCategory(id, caption);
    }

    public AssessmentCategory createGlobal() {
        return new AssessmentCategory("Global", "Global");
    }

}
