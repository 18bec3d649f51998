package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.Tag;

import java.math.BigDecimal;
import java.util.Deque;
import java.util.Optional;

/**
 * internal implementation of the Tag interface.
 * <p>
 * Delegates all method calls to the internal instance.
 */
public class TagImpl implements Tag, InternalApiWrapper<com.weldatec.reflex.ras.internalapi.assessment.Tag> {

    protected com.weldatec.reflex.ras.internalapi.assessment.Tag delegate;

    /**
     * Instantiates a new Tag based on a {@link com.weldatec.reflex.ras.internalapi.assessment.Tag}
     *
     * @param delegate the underlying {@link com.weldatec.reflex.ras.internalapi.assessment.Tag}
     */
    public TagImpl(com.weldatec.reflex.ras.internalapi.assessment.Tag delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Optional<Object> getValue() {
        // Numeric tag values are stored as BigDecimal and handed out as double, so very precise
        // values may lose digits, e.g. 0.1000000000000000000001 reads as 0.1.
        Optional<Object> value = delegate.getValue().toJavaUtil();
        if (value.isPresent() && value.get() instanceof BigDecimal) {
            return value.map(v -> ((BigDecimal) v).doubleValue());
        }
        // Any other value, and an absent one, is passed through unchanged.
        return value;
    }

    @Override
    public Deque<String> getContext() {
        return delegate.getContext();
    }

    @Override
    public boolean isInherited() {
        return delegate.isInherited();
    }

    @Override
    public com.weldatec.reflex.ras.internalapi.assessment.Tag getDelegate() {
        return delegate;
    }
}
