/*
 * A string-valued assessment variable that may carry length and pattern constraints and reports
 * only itself as a message subject. getTranslationPlaceholders turns whichever constraints are
 * present, plus the current answer, into placeholders that the base class passes on when it builds
 * declarative statements.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringVariableImpl extends VariableImpl<String, StringDataTypeDescriptor> implements StringVariable {

    /**
     * Stays null until setConstraints is called, so every read of the constraints has to check for
     * null first.
     */
    private StringVariableConstraints constraints;

    public StringVariableImpl(AssessmentVariableContext context, String name,
            AssessmentVariableDescriptor descriptor,
            String language) {
        super(context, name, descriptor, language);
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.STRING;
    }

    @Override
    public StringVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void setConstraints(StringVariableConstraints constraints) {
        this.constraints = constraints;
    }

    @Override
    public Collection<Subject> getSubjects() {
        // A one-element list holding only this variable, because a plain string has no members
        // that could be subjects of their own.
        return Arrays.asList(new Subject[]{this});
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // Placeholders are added in a fixed order: pattern, minimum, maximum, then answer, each
        // only if present. For example, constraints with only a minimum length of 3 and the value
        // "abc" give [MINIMUM "3", ANSWER "abc"].
        final Collection<TranslationPlaceholder> placeholders = new ArrayList<>();
        if (getConstraints() != null) {
            // The Guava Optionals are turned into java.util Optionals so that ifPresent can add an
            // entry only when a value exists.
            getConstraints().getRegularExpression().toJavaUtil()
                    .ifPresent(regex -> placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.PATTERN, regex)));
            getConstraints().getMinLength().toJavaUtil()
                    .ifPresent(min -> placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, min.toString())));
            getConstraints().getMaxLength().toJavaUtil()
                    .ifPresent(max -> placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, max.toString())));
        }
        if (getValue() != null) {
            placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, getValue()));
        }
        // With no constraints and no value, this returns an empty array rather than null.
        return Iterables.toArray(placeholders, TranslationPlaceholder.class);
    }

}
