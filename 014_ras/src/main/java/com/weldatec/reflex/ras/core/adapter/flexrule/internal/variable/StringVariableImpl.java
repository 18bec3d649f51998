/*
 * Exposes an internal string variable to the flex rule API as a pass-through. The value and the
 * constraints are read and written on the delegate with no conversion.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;

public class StringVariableImpl extends VariableImpl<StringVariable, String, String> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StringVariable {
    public StringVariableImpl(StringVariable delegate) {
        super(delegate);
    }

    @Override
    public StringVariableConstraints getConstraints() {
        return delegate.getConstraints();
    }

    @Override
    public void setConstraints(StringVariableConstraints constraints) {
        delegate.setConstraints(constraints);
    }

    @Override
    public String getValue() {
        //noinspection ConstantConditions
        return delegate.getValue();
    }

    @Override
    public void setValue(String value) {
        // Constraints are not applied here; the value is handed to the delegate as is.
        delegate.setValue(value);
    }
}
