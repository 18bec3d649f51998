/*
 * Adapts an internal string result attribute to the flex rule API, reading and writing its value
 * straight through the delegate. createCopy wraps the copy made by the delegate in a new wrapper
 * instead of returning this one.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.StringResultAttribute;

import java.util.Objects;

public class StringResultAttributeImpl
        extends ResultAttributeImpl<StringResultAttribute, String>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.StringResultAttribute {
    public StringResultAttributeImpl(StringResultAttribute delegate) {
        super(Objects.requireNonNull(delegate));
    }

    @Override
    public String getValue() {
        return delegate.getValue();
    }

    @Override
    public void setValue(String value) {
        delegate.setValue(value);
    }

    @Override
    public StringResultAttributeImpl createCopy() {
        return new StringResultAttributeImpl(delegate.createCopy());
    }
}
