/*
 * Describes one assessment factor by name, owning category, tags and translations. Equality and
 * hashing extend the base name comparison with category and tags but leave translations out, so
 * two factors differing only in translations are equal. The tag set is handed out read-only, while
 * the translation map is returned as stored.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Assessment factor of a category, with its tags; the default translation is its own name.
 */
public class AssessmentFactorDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private static final long serialVersionUID = 1L;

    /**
     * The category takes part in equality, so the same factor name in two categories gives two
     * distinct factors.
     */
    private final AssessmentCategoryDescriptor assessmentCategory;
    private final Set<TagInstanceDescriptor> tags;
    private final Map<String, TranslationDescriptor> availableTranslations;

    public AssessmentFactorDescriptor(final String assessmentFactorName,
            final AssessmentCategoryDescriptor assessmentCategory,
            final Set<TagInstanceDescriptor> tags,
            final Map<String, TranslationDescriptor> availableTranslations) {
        super(assessmentFactorName);
        this.assessmentCategory = assessmentCategory;
        this.tags = tags;
        this.availableTranslations = availableTranslations;
    }

    public AssessmentCategoryDescriptor getAssessmentCategory() {
        return assessmentCategory;
    }

    public Set<TagInstanceDescriptor> getTags() {
        // Read-only view over the stored set. Changes the caller makes to the set passed to the
        // constructor still show through.
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
        return availableTranslations;
    }

    @Override
    public String getDefaultTranslation() {
        return getName();
    }

    @Override
    public int hashCode() {
        // Combines the base hash of class name and name with category and tags, matching the
        // fields that equals compares.
        return Objects.hash(super.hashCode(), assessmentCategory, tags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        AssessmentFactorDescriptor other = (AssessmentFactorDescriptor) obj;
        // Comparing the category recurses into its own equals, so equal factors need categories
        // that are equal by that class's rules.
        return super.equals(other) && Objects.equals(assessmentCategory, other.assessmentCategory)
                && Objects.equals(tags, other.tags);
    }
}
