/*
 * Forms the shared base of the flex rule result wrappers. It holds the internal result and answers
 * reads about category, risk type, tags, attributes, parents and assessment factor from it.
 * Returned internal results, attributes and factors are wrapped afresh on each call, and
 * attributes passed in are unwrapped to their delegates.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.ResultAttribute;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.AssessmentFactorImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.InternalApiWrapper;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class ResultImpl<InternalType extends Result>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result,
        InternalApiWrapper<InternalType> {

    /**
     * Protected and non-final so subclasses can forward to it directly; the constructor rejects
     * null.
     */
    protected InternalType delegate;

    ResultImpl(InternalType result) {
        this.delegate = Objects.requireNonNull(result);
    }

    @Override
    public InternalType getDelegate() {
        return delegate;
    }

    @Override
    public Collection<com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result> getParentResults() {
        // A null parent collection from the delegate stays null rather than becoming empty.
        // Otherwise the parents are wrapped into a HashSet, so their order is not kept.
        return Optional.ofNullable(delegate.getParentResults())
                .map(c ->
                        c.stream()
                                .map(InternalResultMapper::createFromInternal)
                                .collect(Collectors.toCollection(HashSet::new))
                ).orElse(null);
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result withAttribute(ResultAttribute resultAttribute) {
        // The attribute must be a ResultAttributeImpl, or the cast throws ClassCastException.
        delegate.withAttribute(((ResultAttributeImpl<?, ?>) resultAttribute).getDelegate());
        return this;
    }

    @Override
    public String getResultType() {
        return delegate.getResultType();
    }

    @Override
    public Collection<ResultAttribute> getResultAttributes() {
        return delegate.getResultAttributes().stream()
                .map(InternalAttributeMapper::createFromInternal)
                .collect(Collectors.toList());
    }

    @Override
    public ResultAttribute getAttributeWithName(String attributeName) {
        // A lookup that finds nothing maps to null through the attribute mapper.
        return Optional.ofNullable(InternalAttributeMapper.createFromInternal(delegate.getAttributeWithName(attributeName))).orElse(null);
    }

    @Override
    public boolean isGeneratedByFlexRule() {
        return delegate.isGeneratedByFlexRule();
    }

    @Override
    public String getAssessmentCategory() {
        return delegate.getAssessmentCategory();
    }

    @Override
    public String getTypeOfRiskCoveredName() {
        return delegate.getTypeOfRiskCoveredName();
    }

    @Override
    public Double getNumericValueOfTag(String tagName) {
        // A tag with no numeric value yields null instead of an exception; otherwise the
        // BigDecimal becomes the nearest Double.
        return Optional.ofNullable(delegate.getNumericValueOfTag(tagName)).map(BigDecimal::doubleValue).orElse(null);
    }

    @Override
    public String getStringValueOfTag(String tagName) {
        return delegate.getStringValueOfTag(tagName);
    }

    @Override
    public AssessmentFactor getAssessmentFactor() {
        // The factor is wrapped on each call, so two calls return distinct wrapper objects.
        return new AssessmentFactorImpl(delegate.getAssessmentFactor());
    }

    @Override
    public String[] getAssessmentFactorNames() {
        return delegate.getAssessmentFactorNames();
    }
}
