/*
 * Wraps an internal assessment variable so that it can be used through the external flexrule
 * Variable interface. Nearly every method forwards to the single delegate. Some methods convert on
 * the way: enum values are matched by name, and internal assessment factors and tags are wrapped
 * in their adapter classes. When tags are assigned, the adapters are unwrapped again. Subclasses
 * supply getValue and setValue, which translate between the external value type and the delegate's
 * internal one.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Subject;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Tag;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.AssessmentFactorImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.TagImpl;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static java.util.Objects.requireNonNull;

public abstract class VariableImpl<
    InternalType extends com.weldatec.reflex.ras.internalapi.assessment.variable.Variable<InternalVariableType>,
    InternalVariableType,
    ExternalVariableType
> implements Variable<ExternalVariableType>, Subject<InternalType> {

    /**
     * Set once in the constructor and never null. All state lives here, so two adapters around the
     * same delegate see each other's changes.
     */
    protected InternalType delegate;

    /**
     * Package-private, so only adapters in this package can be created. A null delegate fails at
     * once with a NullPointerException.
     */
    VariableImpl(InternalType delegate) {
        this.delegate = requireNonNull(delegate);
    }

    @Override
    public boolean isValid() {
        return delegate.isValid();
    }

    @Override
    public void setValid(boolean valid) {
        delegate.setValid(valid);
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public VariableType getType() {
        // Internal and external types are matched by enum name. The one exception is BIGDECIMAL,
        // which maps to NUMBER. Any other internal name must also exist in VariableType, or
        // valueOf throws IllegalArgumentException.
        var internalEnumName = delegate.getType().name();
        return internalEnumName.equals("BIGDECIMAL")
            ? VariableType.NUMBER
            : VariableType.valueOf(internalEnumName);
    }

    @Override
    public Scope getScope() {
        // Unlike getType there is no renaming, so every internal scope name must exist in Scope.
        return Scope.valueOf(delegate.getScope().name());
    }

    @Override
    public Optional<AssessmentFactor> getAssessmentFactor() {
        // The delegate's optional is converted to java.util.Optional and its content is wrapped in
        // a new AssessmentFactorImpl. An empty result stays empty.
        return delegate.getAssessmentFactor().toJavaUtil().map(AssessmentFactorImpl::new);
    }

    /**
     * Implementations convert the delegate's InternalVariableType value to the external type.
     */
    public abstract ExternalVariableType getValue();

    /**
     * Implementations convert the external value and store it on the delegate.
     */
    public abstract void setValue(ExternalVariableType value);

    @Override
    public boolean isValueSet() {
        return delegate.isValueSet();
    }
    
    @Override
    public boolean isOptional() {
        return delegate.isOptional();
    }

    @Override
    public void setOptional(boolean optional) {
        delegate.setOptional(optional);
    }

    @Override
    public boolean isGlobal() {
        return delegate.isGlobal();
    }

    @Override
    public boolean isCalculated() {
        return delegate.isCalculated();
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactorAnswerValues() {
        // Builds a new list on every call, with a fresh AssessmentFactorImpl per internal factor.
        // Changing the returned list does not affect the delegate.
        return delegate.getAssessmentFactorAnswerValues().stream()
            .<AssessmentFactor>map(AssessmentFactorImpl::new)
            .collect(Collectors.toList());
    }

    @Override
    public boolean isProductAttribute() {
        return delegate.isProductAttribute();
    }

    @Override
    public void setProductAttribute(boolean isProductAttribute) {
        delegate.setProductAttribute(isProductAttribute);
    }

    @Override
    public Set<Tag> getTags() {
        // A LinkedHashSet keeps the delegate's tag order in the returned set.
        return delegate.getTags().stream()
            .<Tag>map(TagImpl::new)
            .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public void assignTags(Collection<Tag> tags) {
        // Every element must be a TagImpl, or the cast throws ClassCastException. A null
        // collection throws NullPointerException before anything is assigned.
        delegate.assignTags(requireNonNull(tags).stream()
            .map(tag -> ((TagImpl) tag).getDelegate())
            .collect(Collectors.toList()));
    }

    @Override
    public Variable<?> assignTag(Tag tag) {
        // Returns this adapter so that calls can be chained.
        delegate.assignTag(((TagImpl) requireNonNull(tag)).getDelegate());
        return this;
    }

    @Override
    public void assignTag(Tag tag, Deque<String> context) {
        // The explicit null check gives a NullPointerException instead of a failed cast. The
        // context deque is passed on unchanged.
        requireNonNull(tag);
        delegate.assignTag(((TagImpl) tag)
            .getDelegate(), context);
    }

    @Override
    public String getToken() {
        return delegate.getToken();
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public String getHelptext() {
        return delegate.getHelptext();
    }

    @Override
    public String getSubtext() {
        return delegate.getSubtext();
    }

    @Override
    public String getInfotext() {
        return delegate.getInfotext();
    }

    @Override
    public Collection<String> getDeclarativeStatements() {
        return delegate.getDeclarativeStatements();
    }

    @Override
    public Set<Message> getMessages() {
        return delegate.getMessages();
    }
 
    @Override
    public Collection<Subject> getSubjects() {
        // The variable is its own and only subject. List.of returns an immutable list.
        return List.of(this);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        return delegate.getTranslationPlaceholders();
    }

    @Override
    public AssessmentVariableContext getContext() {
        return delegate.getContext();
    }

    @Override
    public InternalType getDelegate() {
        return delegate;
    }
}
