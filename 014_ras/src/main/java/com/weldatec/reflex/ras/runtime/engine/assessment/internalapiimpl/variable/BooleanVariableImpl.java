/*
 * Represents a yes/no assessment variable. VariableImpl holds the Boolean value, the labels for
 * true and false come from the boolean data type descriptor in the variable's language, and the
 * answer is exposed as a single ANSWER translation placeholder.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.Arrays;
import java.util.Collection;

public class BooleanVariableImpl extends VariableImpl<Boolean, BooleanDataTypeDescriptor> implements BooleanVariable {
    public BooleanVariableImpl(final AssessmentVariableContext context,
                               final String name,
                               final AssessmentVariableDescriptor descriptor,
                               final String language) {
        super(context, name, descriptor, language);
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.BOOLEAN;
    }

    @Override
    public Collection<Subject> getSubjects() {
        // The variable is its own and only subject.
        return Arrays.asList(this);
    }

    @Override
    public String getTrueLabel() {
        // The label is looked up on each call rather than cached, so it follows whatever
        // getLanguage returns.
        return getDataTypeDescriptor().getTranslationTrue(getLanguage());
    }

    @Override
    public String getFalseLabel() {
        return getDataTypeDescriptor().getTranslationFalse(getLanguage());
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        if (getValue() != null) {
            return new TranslationPlaceholder[]{
                    new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, getValue().toString()),
            };
        } else {
            // With no answer yet, the result is an empty array rather than null.
            return new TranslationPlaceholder[]{};
        }
    }
}
