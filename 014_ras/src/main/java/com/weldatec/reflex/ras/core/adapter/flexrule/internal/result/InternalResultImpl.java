/*
 * Wraps an internal assessment factor rule cover result for flex rules, passing reads and the
 * lifecycle calls instantiate, invalidate and reset to the delegate. Values that cross the
 * boundary are translated: the status by enum constant name, and new results and attributes by
 * wrapping them in API types.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.InternalResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;

public class InternalResultImpl extends ResultImpl<AssessmentFactorRuleCoverResult> implements InternalResult {
    public InternalResultImpl(AssessmentFactorRuleCoverResult delegate) {
        super(delegate);
    }


    @Override
    public TypeOfRiskCovered getTypeOfRiskCovered() {
        return delegate.getTypeOfRiskCovered();
    }

    @Override
    public Status getStatus() {
        // Maps by constant name, so the API Status must declare every name the internal status can
        // have. An unknown name throws IllegalArgumentException from valueOf, and a null status
        // throws NullPointerException.
        return Status.valueOf(delegate.getStatus().name());
    }

    @Override
    public String[] getTags() {
        return delegate.getTags();
    }

    @Override
    public boolean isInstantiated() {
        return delegate.isInstantiated();
    }

    @Override
    public InternalResult instantiate(String rowGUID) {
        // Returns a new wrapper around whatever the delegate's instantiate returns; this wrapper
        // keeps its own delegate.
        return new InternalResultImpl(delegate.instantiate(rowGUID));
    }

    @Override
    public void invalidate() {
        delegate.invalidate();
    }

    @Override
    public ResultAttribute createResultAttribute(String attributeGUID, Object value) {
        return InternalAttributeMapper.createFromInternal(delegate.createResultAttribute(attributeGUID, value));
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof InternalResultImpl) {
            return delegate.equals(((InternalResultImpl) other).getDelegate());
        }
        return delegate.equals(other);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
