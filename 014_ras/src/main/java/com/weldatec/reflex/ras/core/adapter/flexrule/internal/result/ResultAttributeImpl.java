/*
 * Forms the shared base for every flex rule attribute wrapper. It holds a non-null internal
 * attribute and reads the name, parent result, descriptor checks and translation placeholders from
 * it, while subclasses supply the typed getValue and setValue. The parent is re-wrapped on each
 * call through the result mapper. Equality and hashing follow the delegate, so two wrappers of the
 * same internal attribute compare equal.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.InternalApiWrapper;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Objects;

public abstract class ResultAttributeImpl<InternalType extends ResultAttribute, ExternalValueType>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.ResultAttribute<ExternalValueType>,
        InternalApiWrapper<ResultAttribute> {
    /**
     * Package-private and final: it is set once in the constructor and read directly by subclasses
     * and by equals.
     */
    final InternalType delegate;

    public ResultAttributeImpl(InternalType delegate) {
        this.delegate = Objects.requireNonNull(delegate);
    }


    @Override
    public Result getParentResult() {
        // Creates a new wrapper on every call; a null parent makes the mapper throw
        // NullPointerException.
        return InternalResultMapper.createFromInternal(delegate.getParentResult());
    }

    @Override
    public String getName() {
        return delegate.getName();
    }


    @Override
    public abstract ExternalValueType getValue();


    @Override
    public abstract void setValue(ExternalValueType value);


    @Override
    public boolean isOfDescriptorType(ResultAttributeDescriptor descriptor) {
        return delegate.isOfDescriptorType(descriptor);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        return delegate.getTranslationPlaceholders();
    }

    @Override
    public ResultAttribute getDelegate() {
        return delegate;
    }

    /**
     * Equality is decided by the delegate; a wrapper argument is compared by its own delegate.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResultAttributeImpl) {
            return delegate.equals(((ResultAttributeImpl<?, ?>) obj).delegate);
        }
        return delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }


}
