/*
 * Exposes an internal multiple-selection variable to the flex rule API. The option descriptors and
 * the set of selected strings are forwarded to and from the delegate unchanged.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;

import java.util.Set;

public class MultipleSelectionVariableImpl extends VariableImpl<MultipleSelectionVariable, Set<String>, Set<String>> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.MultipleSelectionVariable {
    public MultipleSelectionVariableImpl(MultipleSelectionVariable delegate) {
        super(delegate);
    }

    @Override
    public Set<SelectionDataTypeDescriptor.SelectionOptionDescriptor> getOptions() {
        return delegate.getOptions();
    }

    @Override
    public Set<String> getValue() {
        //noinspection ConstantConditions
        return delegate.getValue();
    }

    @Override
    public void setValue(Set<String> value) {
        // The set goes to the delegate as given; its strings are not checked against the option
        // descriptors here.
        delegate.setValue(value);
    }
}
