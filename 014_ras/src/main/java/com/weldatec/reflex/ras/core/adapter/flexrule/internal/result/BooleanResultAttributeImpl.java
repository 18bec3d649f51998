/*
 * Adapts an internal boolean result attribute to the flex rule API, reading and writing its value
 * straight through the delegate. createCopy asks the delegate for a copy and wraps that copy in a
 * new wrapper instead of returning this one.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.BooleanResultAttribute;

import java.util.Objects;

public class BooleanResultAttributeImpl
        extends ResultAttributeImpl<BooleanResultAttribute, Boolean>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.BooleanResultAttribute {
    public BooleanResultAttributeImpl(BooleanResultAttribute delegate) {
        super(Objects.requireNonNull(delegate));
    }

    @Override
    public Boolean getValue() {
        return delegate.getValue();
    }

    @Override
    public void setValue(Boolean value) {
        delegate.setValue(value);
    }

    @Override
    public BooleanResultAttributeImpl createCopy() {
        return new BooleanResultAttributeImpl(delegate.createCopy());
    }
}
