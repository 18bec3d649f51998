/*
 * Presents an internal insurance cover as a flex-rule execution scope by forwarding calls to the
 * wrapped delegate. The owning product, the result list and the execution level are turned into
 * adapter types on each call, while the result graph, type of risk and flex rule ids are passed
 * through unchanged.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceCover;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.InternalResultMapper;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class InsuranceCoverImpl implements InsuranceCover, InternalApiWrapper<com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover> {
	private final com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover delegate;
	
	public InsuranceCoverImpl(com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover internalCover) {
		this.delegate = internalCover;
	}

	@Override
	public com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover getDelegate() {
		return delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public InsuranceProduct getInsuranceProduct() {
		// A cover without a product yields null rather than a wrapper around null.
		return Optional.ofNullable(delegate.getInsuranceProduct()).map(InsuranceProductImpl::new).orElse(null);
	}

	@Override
	public TypeOfRiskCovered getTypeOfRiskCovered() {
		return delegate.getTypeOfRiskCovered();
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
		// Maps the internal level to the adapter enum by constant name, so both enums need
		// matching names; an internal name with no adapter constant throws
		// IllegalArgumentException.
		return ExecutionScope.ExecutionLevel.valueOf(delegate.getExecutionLevel().name());
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public Result[] getResultList() {
		// Each internal result is converted by InternalResultMapper into a new array that keeps
		// the delegate's order.
		return Arrays.stream(delegate.getResultList()).map(InternalResultMapper::createFromInternal).toArray(Result[]::new);
	}

	@Override
	public void deleteResults() {
		delegate.deleteResults();
	}
}
