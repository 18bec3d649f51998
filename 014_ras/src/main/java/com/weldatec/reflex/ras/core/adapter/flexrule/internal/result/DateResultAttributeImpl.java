/*
 * Adapts an internal date result attribute to the flex rule API, passing getValue and setValue
 * straight to the delegate. createCopy wraps the copy produced by the delegate in a new wrapper
 * instead of handing back this one.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.DateResultAttribute;

import java.util.Date;
import java.util.Objects;

public class DateResultAttributeImpl
        extends ResultAttributeImpl<DateResultAttribute, Date>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.DateResultAttribute {
    public DateResultAttributeImpl(DateResultAttribute delegate) {
        super(Objects.requireNonNull(delegate));
    }

    @Override
    public Date getValue() {
        return delegate.getValue();
    }

    @Override
    public void setValue(Date value) {
        delegate.setValue(value);
    }

    @Override
    public DateResultAttributeImpl createCopy() {
        return new DateResultAttributeImpl(delegate.createCopy());
    }
}
