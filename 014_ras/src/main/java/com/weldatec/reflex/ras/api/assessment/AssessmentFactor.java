/*
 * Describes one assessment factor: its id and label from the base class, the category it belongs
 * to, a list of ids that reference it, and a tag container. addTag fills the container either with
 * a given tag or with one built from a name, a value and an inherited flag.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.Tag;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainerImpl;
import com.weldatec.reflex.ras.api.assessment.variable.TagImpl;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AssessmentFactor extends AbstractLabeledIdentifiable {

    /**
     * Final and changed in place, so a list obtained from getReferencedBy reflects later
     * setReferencedBy calls.
     */
    private final List<String> referencedBy = new ArrayList<>();
    private AssessmentCategory assessmentCategory;
    private final TagContainerImpl tags = new TagContainerImpl();

    public AssessmentFactor() {
        super("", "");
    }

    public AssessmentFactor(String id, AssessmentCategory assessmentCategory) {
        this(id, "", assessmentCategory);
    }

    public AssessmentFactor(String id, String label, AssessmentCategory assessmentCategory) {
        super(id, label);
        // Only the constructors that take an id enforce the category; the no-argument constructor
        // and setAssessmentCategory may leave it null.
        this.assessmentCategory = Preconditions.checkNotNull(assessmentCategory, "The parameter 'assessmentCategory' must not be null.");
    }

    public AssessmentCategory getAssessmentCategory() {
        return assessmentCategory;
    }

    public void setAssessmentCategory(AssessmentCategory assessmentCategory) {
        this.assessmentCategory = assessmentCategory;
    }

    public List<String> getReferencedBy() {
        return this.referencedBy;
    }

    /**
     * Clearing first makes this a full replacement. A null argument throws in addAll after the old
     * ids are already gone.
     */
    public void setReferencedBy(List<String> referencedBy) {
        this.referencedBy.clear();
        this.referencedBy.addAll(referencedBy);
    }

    public TagContainer getTags() {
        return this.tags;
    }

    public void addTag(Tag tag) {
        this.tags.addTag(Objects.requireNonNull(tag, "Tag must not be null."));
    }

    public void addTag(String name, String value, boolean inherited) {
        this.tags.addTag(new TagImpl(name, value, inherited, null));
    }
}
