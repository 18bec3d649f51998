/*
 * Base for selection variables whose value type T is chosen by subclasses, with the data type
 * descriptor fixed to SelectionDataTypeDescriptor. Both constructors pass straight to
 * VariableImpl, and getOptions exposes the descriptor's options.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SelectionVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;

import java.util.Set;

public abstract class SelectionVariableImpl<T> extends VariableImpl<T, SelectionDataTypeDescriptor> implements SelectionVariable<T> {

    public SelectionVariableImpl(AssessmentVariableContext context, String name, T value,
                                 AssessmentVariableDescriptor descriptor, String language) {
        super(context, name, value, descriptor, language);
    }

    public SelectionVariableImpl(AssessmentVariableContext context, String name, AssessmentVariableDescriptor descriptor,
            String language) {
        super(context, name, descriptor, language);
    }

    /**
     * Builds a new LinkedHashSet on every call. It keeps the descriptor's iteration order, drops
     * duplicate options, and can be changed by the caller without touching the descriptor's
     * collection.
     */
    public Set<SelectionDataTypeDescriptor.SelectionOptionDescriptor> getOptions() {
        return Sets.newLinkedHashSet(this.getDataTypeDescriptor().getOptions());
    }
}
