/*
 * String-valued selection variable that reports its type as SINGLESELECTION and is its own only
 * message subject. When a value is set, it supplies one ANSWER translation placeholder carrying
 * the selected string as-is.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.Arrays;
import java.util.Collection;

public class SingleSelectionVariableImpl
        extends SelectionVariableImpl<String>
        implements SingleSelectionVariable {

    /**
     * Only the constructor without an initial value exists here, so instances start with no
     * selection.
     */
    public SingleSelectionVariableImpl(AssessmentVariableContext context, String name,
                                       AssessmentVariableDescriptor descriptor, String language) {
        super(context, name, descriptor, language);
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.SINGLESELECTION;
    }


    @Override
    public Collection<Subject> getSubjects() {
        return Arrays.asList(this);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // With no selection this returns an empty array rather than a placeholder holding null. A
        // set value goes in unformatted, unlike number answers, which pass through a formatter.
        if (this.getValue() == null) {
            return new TranslationPlaceholder[0];
        }
        return new TranslationPlaceholder[]{new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, this.getValue())};
    }
}
