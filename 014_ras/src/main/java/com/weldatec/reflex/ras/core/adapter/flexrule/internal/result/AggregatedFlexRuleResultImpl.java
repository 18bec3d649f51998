/*
 * Wraps an internal aggregated result so flex rules can build it through a fluent API. Every
 * builder method forwards to the internal delegate and returns this same wrapper, so calls can be
 * chained. Result arguments are unwrapped to their internal delegates before being passed on.
 * Equality and hashing are decided by the delegate.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;

import java.util.Arrays;
import java.util.Date;

public class AggregatedFlexRuleResultImpl extends ResultImpl<AggregatedResult> implements AggregatedFlexRuleResult {
    public AggregatedFlexRuleResultImpl(AggregatedResult delegate) {
        super(delegate);
    }


    @Override
    public AggregatedFlexRuleResult withBooleanAttribute(String attributeName, Boolean attributeValue) {
        delegate.withBooleanAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public AggregatedFlexRuleResult withStringAttribute(String attributeName, String attributeValue) {
        delegate.withStringAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public AggregatedFlexRuleResult withNumericAttribute(String attributeName, Object attributeValue) {
        delegate.withNumericAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public AggregatedFlexRuleResult withTextualAttribute(String attributeName, String attributeValue) {
        delegate.withTextualAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public AggregatedFlexRuleResult withDateAttribute(String value, Date date) {
        delegate.withDateAttribute(value, date);
        return this;
    }

    @Override
    public AggregatedFlexRuleResult basedOnResults(Result[] results) {
        // Each element must be a ResultImpl wrapper, or the cast throws ClassCastException.
        // Because toArray is called without a generator, the unwrapped delegates reach the
        // delegate as a plain Object array.
        delegate.basedOnResults(Arrays.stream(results).map(result -> ((ResultImpl)result).getDelegate()).toArray());
        return this;
    }

    @Override
    public AggregatedFlexRuleResult basedOnResult(Result result) {
        delegate.basedOnResult(((ResultImpl)result).getDelegate());
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // A wrapper argument is compared by its delegate. Any other object is compared directly
        // with this delegate, so equality against a bare internal result is left to the delegate's
        // own equals.
        if (other instanceof AggregatedFlexRuleResultImpl) {
            return delegate.equals(((AggregatedFlexRuleResultImpl) other).getDelegate());
        }
        return delegate.equals(other);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
