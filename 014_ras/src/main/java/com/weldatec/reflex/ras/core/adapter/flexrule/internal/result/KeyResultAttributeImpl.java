/*
 * Adapts an internal key result attribute, whose value is a String, to the flex rule API. Reads
 * and writes go straight through the delegate, and createCopy wraps the delegate's own copy in a
 * new wrapper.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.KeyResultAttribute;

import java.util.Objects;

public class KeyResultAttributeImpl
        extends ResultAttributeImpl<KeyResultAttribute, String>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.KeyResultAttribute {
    public KeyResultAttributeImpl(KeyResultAttribute delegate) {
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
    public KeyResultAttributeImpl createCopy() {
        return new KeyResultAttributeImpl(delegate.createCopy());
    }
}
