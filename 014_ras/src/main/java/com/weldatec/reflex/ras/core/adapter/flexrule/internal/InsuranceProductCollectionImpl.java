/*
 * Presents an internal product collection as a flex-rule execution scope, forwarding each call to
 * the delegate and wrapping every contained product in an InsuranceProductImpl.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProductCollection;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class InsuranceProductCollectionImpl implements InsuranceProductCollection, InternalApiWrapper<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection> {
	private final com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection delegate;
	
	public InsuranceProductCollectionImpl(com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection internalProductCollection) {
		this.delegate = internalProductCollection;
	}

	@Override
	public com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection getDelegate() {
		return delegate;
	}

	@Override
	public Collection<InsuranceProduct> getProducts() {
		// Builds a new list on every call, so adding to or removing from it does not change the
		// delegate's products.
		return delegate.getProducts().stream().map(InsuranceProductImpl::new).collect(Collectors.toList());
	}

	@Override
	public ResultGraph getResultGraph() {
		return delegate.getResultGraph();
	}

	@Override
	public List<String> getFlexRuleIds() {
		return delegate.getFlexRuleIds();
	}

	@Override
	public ExecutionScope.ExecutionLevel getExecutionLevel() {
		// Same name-based level mapping as the cover and product wrappers; an internal level with
		// no same-named adapter constant throws IllegalArgumentException.
		return ExecutionScope.ExecutionLevel.valueOf(delegate.getExecutionLevel().name());
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public void deleteResults() {
		delegate.deleteResults();
	}
}
