/*
 * Exposes an internal boolean variable to the flex rule API by forwarding its value and its true
 * and false labels to the delegate. Both sides use Boolean, so no conversion is needed.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;

public class BooleanVariableImpl extends VariableImpl<BooleanVariable, Boolean, Boolean> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.BooleanVariable {
    public BooleanVariableImpl(BooleanVariable delegate) {
        super(delegate);
    }

    @Override
    public String getTrueLabel() {
        return delegate.getTrueLabel();
    }

    @Override
    public String getFalseLabel() {
        return delegate.getFalseLabel();
    }

    @Override
    public Boolean getValue() {
        //noinspection ConstantConditions
        return delegate.getValue();
    }

    @Override
    public void setValue(Boolean value) {
        // Stores the value as given; it is not checked against the labels here.
        delegate.setValue(value);
    }
}
