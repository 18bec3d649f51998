/*
 * Exposes an internal flex rule result to flex rules through a fluent builder. Each with... and
 * for... method forwards to the delegate and returns this wrapper for chaining. Numbers are turned
 * into BigDecimal through their string form before they reach the delegate. Parent results given
 * as API wrappers are unwrapped to their internal delegates, and equality and hash code follow the
 * delegate.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.stream.Collectors;

public class FlexRuleResultImpl extends ResultImpl<FlexRuleResult> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult {

    public FlexRuleResultImpl(FlexRuleResult delegate) {
        super(delegate);
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withNumericAttribute(String attributeName, Number attributeValue) {
        // A null value fails here with NullPointerException before any conversion. Going through
        // toString keeps the number's decimal text: a Double 0.1 becomes BigDecimal 0.1, whereas
        // new BigDecimal(0.1) would carry the full binary expansion. NaN and infinite doubles
        // print as non-numeric text, which the BigDecimal constructor rejects with
        // NumberFormatException.
        Objects.requireNonNull(attributeValue);
        BigDecimal value = new BigDecimal(attributeValue.toString());

        delegate.withNumericAttribute(attributeName, value);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withTextualAttribute(String attributeName, String attributeValue) {
        delegate.withTextualAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withStringAttribute(String attributeName, String attributeValue) {
        delegate.withStringAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withBooleanAttribute(String attributeName, Boolean attributeValue) {
        delegate.withBooleanAttribute(attributeName, attributeValue);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withDateAttribute(String value, Date date) {
        delegate.withDateAttribute(value, date);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withCategory(String category) {
        delegate.withCategory(category);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult forTypeOfRiskCovered(String typeOfRiskCovered) {
        delegate.forTypeOfRiskCovered(typeOfRiskCovered);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withAssessmentFactors(String[] assessmentFactorNames) {
        delegate.withAssessmentFactors(assessmentFactorNames);
        return this;
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult withParents(Result[] parents) {
        // Every parent must be a ResultImpl, or the cast throws. Unlike basedOnResults, the
        // unwrapped delegates are collected into a typed internal Result array.
        delegate.withParents(Arrays.stream(parents).map(p -> ((ResultImpl)p).getDelegate()).toArray(com.weldatec.reflex.ras.internalapi.assessment.result.Result[]::new));
        return this;
    }

    @Override
    public void setParentResults(Collection<Result> parents) {
        // Parents are collected into a HashSet, so duplicates, as judged by the delegates' equals
        // and hashCode, collapse into one entry. A null collection throws NullPointerException at
        // stream().
        delegate.setParentResults(
                parents.stream()
                        .map(p -> ((ResultImpl)p).getDelegate())
                        .collect(Collectors.toCollection(HashSet::new))
        );
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FlexRuleResultImpl) {
            return delegate.equals(((FlexRuleResultImpl) other).getDelegate());
        }
        return delegate.equals(other);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
