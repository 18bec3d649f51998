/*
 * Exposes an internal single-selection variable to the flex rule API. The option descriptors and
 * the selected string are forwarded to and from the delegate unchanged.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;

import java.util.Set;

public class SingleSelectionVariableImpl extends VariableImpl<SingleSelectionVariable, String, String> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.SingleSelectionVariable {
    public SingleSelectionVariableImpl(SingleSelectionVariable delegate) {
        super(delegate);
    }

    @Override
    public Set<SelectionDataTypeDescriptor.SelectionOptionDescriptor> getOptions() {
        return delegate.getOptions();
    }

    @Override
    public String getValue() {
        //noinspection ConstantConditions
        return delegate.getValue();
    }

    @Override
    public void setValue(String value) {
        // The string goes to the delegate as given; it is not checked against the options here.
        delegate.setValue(value);
    }
}
