/*
 * Holds an assessment factor's state: a fixed category, an ordered set of tags, a set of
 * variables, an annotated flag and a label. Tags arrive either directly through assignTag or by
 * converting a TagFact in instantiateTag, which then calls assignTag. The factor also acts as its
 * own variable scope, reporting the FACTOR scope and using its name as the scoped id, and it
 * offers its label as the single translation placeholder for the current factor. Equality and
 * hashing only call the superclass, so they are decided by whatever the superclass compares.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *
 * Implementation of the internal api interface {@link AssessmentFactor}.
 *
 */
public class AssessmentFactorImpl extends AbstractNamedInternalApiObject implements AssessmentFactor {

    /**
     * Insertion-ordered, so getTags iterates tags in the order they were assigned; a tag equal to
     * one already present is not added again.
     */
    private final Set<Tag> tags = new LinkedHashSet<>();
    /**
     * Set once in the constructor through checkNotNull, which throws NullPointerException on null,
     * so getAssessmentCategory never returns null.
     */
    private final AssessmentCategory assessmentCategory;
    /**
     * Variables registered through addVariable; as a HashSet its iteration order is not defined.
     */
    private final Set<Variable<?>> variables = new HashSet<>();
    private boolean annotated;
    private String label;

    /**
     * @param name
     *            of the assessment factor.
     * @param assessmentCategory
     *            to which this assessment factor is associated to.
     */
    public AssessmentFactorImpl(String name, AssessmentCategory assessmentCategory) {
        super(name);
        this.assessmentCategory = Preconditions.checkNotNull(assessmentCategory);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor#getTags()
     */
    @Override
    public Set<Tag> getTags() {
        // Returns the live set rather than a copy, so tags a caller adds through it become part of
        // this factor.
        return this.tags;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor#assignTag(com.weldatec.reflex.ras.
     * internalapi.assessment.Tag)
     */
    @Override
    public AssessmentFactor assignTag(Tag tag) {
        this.tags.add(tag);
        // Returning this lets callers chain several assignTag calls.
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor#getAssessmentCategory()
     */
    @Override
    public AssessmentCategory getAssessmentCategory() {
        return this.assessmentCategory;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Delegates to the superclass, matching equals below, so equal factors hash alike.
        return super.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentVariableScope#addVariable
     * (com.weldatec.reflex.ras.internalapi.assessment.variable.Variable)
     */
    @Override
    public void addVariable(Variable<?> variable) {
        this.variables.add(variable);
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentVariableScope#getVariables()
     */
    @Override
    public Set<Variable<?>> getVariables() {
        // Also the live set, the same one addVariable writes to.
        return this.variables;
    }

    /**
     * Casts this assessment factor to the given type.
     */
    public <T> T adapt(Class<T> adaptee) {
        // Class.cast throws ClassCastException when this factor is not an instance of the
        // requested type; nothing is converted or wrapped.
        return adaptee.cast(this);
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentVariableScope#getScope()
     */
    @Override
    public Variable.Scope getScope() {
        // Fixed: every factor reports the FACTOR scope regardless of its state.
        return Variable.Scope.FACTOR;
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec
     * .reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentVariableScope#setAnnotated(boolean)
     */
    @Override
    public void setAnnotated(boolean annotated) {
        this.annotated = annotated;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentVariableScope#isAnnotated()
     */
    @Override
    public boolean isAnnotated() {
        return this.annotated;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AssessmentFactor [name=" + getName() + "]";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.variable.VariableScopeId#getScopedId()
     */
    @Override
    public String getScopedId() {
        // The factor name alone serves as the scoped id, with no scope prefix.
        return getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableScope#getLabel()
     */
    @Override
    public String getLabel() {
        return this.label;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableScope#setLabel(java.lang.String)
     */
    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableScope#
     * getTranslationPlaceholders ()
     */
    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // Builds a new one-element array on each call, pairing the current-factor placeholder id
        // with the label set at that moment, which is null until setLabel has been called.
        return new TranslationPlaceholder[] { new TranslationPlaceholderImpl(
                StaticTranslationPlaceholderIds.CURRENT_ASSESSMENT_FACTOR, getLabel()) };
    }

    @Override
    public void instantiateTag(TagFact tagFact) {
        Tag tag;
        // A tag fact with a value yields a valued tag, otherwise the constructor without a value
        // is used; both carry over the inherited flag and context.
        if (tagFact.getValue().isPresent()) {
            tag = new TagImpl(tagFact.getName(), tagFact.getValue().get(), tagFact.isInherited(), tagFact.getContext());
        } else {
            tag = new TagImpl(tagFact.getName(), tagFact.isInherited(), tagFact.getContext());
        }
        // Goes through assignTag, so the same ordering and duplicate rules apply as for tags
        // assigned directly.
        assignTag(tag);
    }
}
