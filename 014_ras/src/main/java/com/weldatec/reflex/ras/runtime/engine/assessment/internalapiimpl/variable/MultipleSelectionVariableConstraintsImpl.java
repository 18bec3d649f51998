/*
 * Holds an optional exclusive option for a multiple-selection require and produces a localized
 * message for violating it. The option is supplied after construction through its setter. The
 * message exists only while an option is set, and it is translated from a descriptor fixed at
 * construction. Equality and hash code add the option to whatever the superclass compares.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Deque;
import java.util.Objects;

/**
 * Constraints defined for a {@link MultipleSelectionVariable}.
 */
public class MultipleSelectionVariableConstraintsImpl extends AbstractVariableConstraintsImpl implements
        MultiSelectionVariableConstraints {

    private final MessageDescriptor exclusiveOptionViolationMessageDescriptor;
    /**
     * A null value means no exclusive option, which the getter reports as absent.
     */
    private String exclusiveOption;

    /**
     * Creates a new multiple selection variable constraint with the given {@code multipleSelectionVariable}.
     * 
     * @param multipleSelectionVariable
     *            Require from which the constraints shall be read
     * @param exclusiveOptionViolationMessageDescriptor
     *            The message associated with this constraint
     * @param language
     *            Language of the constraints
     */
    public MultipleSelectionVariableConstraintsImpl(Require multipleSelectionVariable, Deque<String> context,
            MessageDescriptor exclusiveOptionViolationMessageDescriptor, String language) {
        super(multipleSelectionVariable, context, language);
        this.exclusiveOptionViolationMessageDescriptor = exclusiveOptionViolationMessageDescriptor;
    }

    @Override
    public Optional<String> getExclusiveOption() {
        return Optional.fromNullable(exclusiveOption);
    }

    public void setExclusiveOption(String value) {
        this.exclusiveOption = value;
    }

    @Override
    public Optional<String> getExclusiveOptionViolationMessage() {
        // The option value only gates the message. Its text is not passed into the translation, so
        // the descriptor is translated without placeholders.
        if (getExclusiveOption().isPresent()) {
            return Optional.of(TranslationService.translate(language, exclusiveOptionViolationMessageDescriptor));
        }

        return Optional.absent();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), exclusiveOption);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so subclass instances are never equal to this class,
        // and the cast below cannot fail.
        if (getClass() != obj.getClass())
            return false;

        MultipleSelectionVariableConstraintsImpl other = (MultipleSelectionVariableConstraintsImpl) obj;

        // The superclass state and the exclusive option must both match; two instances without an
        // option compare equal on the option.
        return super.equals(other) && Objects.equals(exclusiveOption, other.exclusiveOption);
    }
}
