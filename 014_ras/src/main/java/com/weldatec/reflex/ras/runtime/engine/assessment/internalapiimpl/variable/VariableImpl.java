/*
 * Base state and behaviour shared by all assessment variables: value, scope, context, descriptors,
 * validity, tags, messages, token and language. The constructor takes the scope from the context
 * and the data-type descriptor from the variable descriptor. Equality and hashing rest on name,
 * context and scope only, never on the value. Label, help, sub and info texts and declarative
 * statements are looked up in the stored language through the descriptor and TranslationService,
 * with subclasses supplying placeholders. Tag assignment starts from an empty member path and
 * keeps a tag only where the path equals the tag's context, which lets structure subclasses
 * recurse into members.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.ScopedVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

/**
 * The different Classes implementing the {@link Variable} Interface encapsulate
 * Values, which can be used for calculating the outcome and advancing to the
 * next question.
 *
 * @param <T> Type of the value
 * @param <D> Type of the data type descriptor
 * @see Variable
 */
public abstract class VariableImpl<T, D extends AbstractDataTypeDescriptor> extends AbstractNamedInternalApiObject
        implements Variable<T>, Cloneable {

    /**
     * Keeps tags in the order they were assigned and drops a tag that is equal to one already
     * held. getTags returns this set itself, not a copy.
     */
    private final Set<Tag> instantiatedTags = new LinkedHashSet<>();
    /**
     * getMessages returns this mutable set directly, so callers add and remove messages on the
     * variable itself.
     */
    private final Set<Message> messages = new HashSet<>();

    private T value;

    private Scope scope;

    private AssessmentVariableContext context;
    private boolean optional;
    private boolean productAttribute;
    private AssessmentVariableDescriptor variableDescriptor;
    private D dataTypeDescriptor;

    /**
     * A variable starts valid and may be marked invalid, but setValid never turns it valid again.
     */
    private boolean valid = true;

    private String token;
    private String language;

    /**
     * Constructor to instantiate the Object.
     *
     * @param context
     * @param name
     * @param descriptor
     * @param language
     * @throws IllegalArgumentException If context or scope is missing raises
     *                                  IllegalArgumentException.
     */
    protected VariableImpl(AssessmentVariableContext context, String name, AssessmentVariableDescriptor descriptor, String language) {
        // The value starts as null, so isValueSet is false until a value is assigned.
        this(context, name, null, descriptor, language);
    }

    /**
     * Constructor to instantiate the Object.
     *
     * @param context
     * @param name
     * @param value
     * @param descriptor
     * @param language
     * @throws IllegalArgumentException If context or scope is missing raises
     *                                  IllegalArgumentException.
     */
    protected VariableImpl(AssessmentVariableContext context, String name, T value,
            AssessmentVariableDescriptor descriptor, String language) {
        super(name);

        // A null context or a context without a scope throws IllegalArgumentException. The
        // descriptor must be non-null as well, because its data type is read below.
        if (context != null && context.getScope() != null) {
            this.scope = context.getScope();
            this.context = context;
            this.value = value;
            this.optional = false;
            this.productAttribute = false;
            this.variableDescriptor = descriptor;
            this.language = language;
            // This cast is unchecked. Because of erasure, a wrong descriptor type only fails with
            // ClassCastException where a subclass uses the result as D.
            this.dataTypeDescriptor = (D) descriptor.getDataType();
        } else {
            throw new IllegalArgumentException("Context and SpecificScope must not be null.");
        }
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // The default gives no placeholders; subclasses such as the string variable override this.
        return new TranslationPlaceholder[0];
    }

    @Override
    public int hashCode() {
        // The value is left out so the hash stays stable while answers change, matching the fields
        // that equals compares.
        return Objects.hash(getName(), context, scope);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This uses instanceof rather than an exact class match, so variables of different
        // subclasses are equal when name, context and scope match.
        if (!(obj instanceof VariableImpl)) {
            return false;
        }
        VariableImpl<?, ?> other = (VariableImpl<?, ?>) obj;
        if (!Objects.equals(getName(), other.getName())) {
            return false;
        }
        if (!Objects.equals(getContext(), other.getContext())) {
            return false;
        }
        // getScope cannot be null here, because the constructor rejects a context without a scope.
        if (!getScope().equals(other.getScope())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "VariableImpl [context=" + context + ", name=" + getName()
                + ", value=" + value + "]";
    }

    @Override
    public AssessmentVariableContext getContext() {
        return context;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        // true to false and false to false are allowed, but false to true throws.
        if (!this.valid && valid) {
            throw new IllegalStateException("A variable that is invalid, cannot be validated again. Variable: " + this);
        }
        this.valid = valid;
    }

    @Override
    public Scope getScope() {
        return scope;
    }

    @Override
    public Optional<AssessmentFactor> getAssessmentFactor() {
        // The context itself is the assessment factor whenever it implements AssessmentFactor;
        // otherwise the result is absent.
        if (context instanceof AssessmentFactor) {
            return Optional.of((AssessmentFactor) context);
        } else {
            return Optional.absent();
        }
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public boolean isValueSet() {
        // Only null counts as unset here; the structure subclass overrides this with a check over
        // its members.
        return value != null;
    }

    @Override
    public boolean isOptional() {
        return optional;
    }

    @Override
    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    @Override
    @Deprecated
    public boolean isGlobal() {
        return scope == Scope.GLOBAL;
    }

    @Override
    public boolean isCalculated() {
        return getVariableDescriptor().isCalculated();
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactorAnswerValues() {
        return Collections.emptyList();
    }

    @Override
    public boolean isProductAttribute() {
        return productAttribute;
    }

    @Override
    public void setProductAttribute(boolean productAttribute) {
        this.productAttribute = productAttribute;
    }

    @Override
    public Set<Tag> getTags() {
        return instantiatedTags;
    }

    @Override
    public void assignTags(Collection<Tag> tags) {
        tags.forEach(this::assignTag);
    }

    @Override
    public Variable<T> assignTag(Tag tag) {
        // A fresh empty path stands for this variable as root, so a tag whose context is empty
        // lands on this variable.
        Deque<String> memberContext = new LinkedList<>();
        assignTag(tag, memberContext);
        return this;
    }

    @Override
    public void assignTag(Tag tag, Deque<String> context) {
        // With no members at this level, a tag that does not match the path is dropped.
        if (context.equals(tag.getContext())) {
            instantiatedTags.add(tag);
        }
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public <C extends Variable<?>> C as(Class<C> clazz) {
        // This throws ClassCastException when the variable is not an instance of clazz.
        return clazz.cast(this);
    }

    @Override
    public String getLabel() {
        // The label's placeholders come from the context, not from this variable's
        // getTranslationPlaceholders.
        return TranslationService.translate(language, variableDescriptor, getContext().getTranslationPlaceholders());
    }

    @Override
    public String getHelptext() {
        return variableDescriptor.getHelpText(language);
    }

    @Override
    public String getSubtext() {
        return variableDescriptor.getSubText(language);
    }

    @Override
    public Collection<String> getDeclarativeStatements() {
        // An unset variable yields an empty list without calling the translation service.
        if (!isValueSet()) {
            return Collections.emptyList();
        }

        TranslationPlaceholder[] placeHolders = getTranslationPlaceholders();
        return TranslationService.getDeclarativeStatements(
                language,
                variableDescriptor,
                placeHolders);
    }

    @Override
    public String getScopedId() {
        return new ScopedVariableId(context, getName()).toString();
    }

    @Override
    public Set<Message> getMessages() {
        return messages;
    }

    @Override
    public String getInfotext() {
        return variableDescriptor.getInfoText(language);
    }

    public String getLanguage() {
        return language;
    }

    public AssessmentVariableDescriptor getVariableDescriptor() {
        return variableDescriptor;
    }

    protected D getDataTypeDescriptor() {
        return dataTypeDescriptor;
    }
}
