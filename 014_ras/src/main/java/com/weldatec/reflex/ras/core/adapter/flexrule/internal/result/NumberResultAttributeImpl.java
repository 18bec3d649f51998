/*
 * Adapts an internal numeric result attribute to the flex rule API's Number type, converting
 * values on the way in and on the way out.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.NumberResultAttribute;

import java.math.BigDecimal;
import java.util.Objects;

public class NumberResultAttributeImpl
        extends ResultAttributeImpl<NumberResultAttribute, Number>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.NumberResultAttribute {
    public NumberResultAttributeImpl(NumberResultAttribute delegate) {
        super(Objects.requireNonNull(delegate));
    }

    @Override
    public Number getValue() {
        // Values are handed out as a Double via doubleValue, so digits beyond double precision are
        // lost, and a null internal value throws NullPointerException.
        return delegate.getValue().doubleValue();
    }

    @Override
    public void setValue(Number value) {
        delegate.setValue(new BigDecimal(value.toString()));
    }

    @Override
    public NumberResultAttributeImpl createCopy() {
        // The copy is cast to the runtime engine's concrete attribute class, so a delegate whose
        // copy has any other class makes this throw ClassCastException.
        return new NumberResultAttributeImpl((com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.NumberResultAttributeImpl) delegate.createCopy());
    }
}
