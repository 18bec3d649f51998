package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * Implementation of a {@link SelectionVariable} whose value can hold more than one code object.
 * <p>
 * The {@link SelectionValue} of this type of selection variable contains 0..n Answers.
 * </p>
 */
public class MultipleSelectionVariableImpl extends SelectionVariableImpl<Set<String>> implements MultipleSelectionVariable {
    /** Constraints of this multiple selection variable */
    private MultiSelectionVariableConstraints constraints;

    /**
     * Creates a new multiple selection variable.
     * 
     * @param assessmentVariableContext
     *            Context of the assessmentVariable containing this variable
     * @param variableName
     *            Name/Id of the variable (english)
     * @param typeDescriptor
     *            Descriptor of the used data type
     * @param language
     *            Language of the instantiated variable
     * @throws NullPointerException
     *             If the given {@code variableName} is {@code null}
     */
    public MultipleSelectionVariableImpl(AssessmentVariableContext assessmentVariableContext, String variableName,
            AssessmentVariableDescriptor typeDescriptor, String language) {
        super(assessmentVariableContext, variableName, typeDescriptor, language);
    }

    @Override
    public Variable.VariableType getType() {
        // Multiple selections are reported as the set type, matching the set of selected codes
        // held as the value.
        return Variable.VariableType.SET;
    }

    @Override
    public MultiSelectionVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void setConstraints(MultiSelectionVariableConstraints constraints) {
        this.constraints = constraints;
    }

    @Override
    public Collection<Subject> getSubjects() {
        // Only this variable is a subject; the selected codes are not subjects of their own.
        return Arrays.asList(this);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // An unanswered variable yields an empty array instead of failing in the transform.
        if (this.getValue() == null) {
            return new TranslationPlaceholder[0];
        }

        // Each selected code becomes its own answer placeholder, all sharing the same id, in the
        // set's iteration order.
        return Iterables.toArray(Iterables.transform(this.getValue(), wrapInPlaceholder()),
                TranslationPlaceholder.class);
    }

    private Function<String, TranslationPlaceholder> wrapInPlaceholder() {
        return input -> new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, input);
    }
}
