/*
 * Adapts an internal insurance product to the flex-rule API, serving both as an execution scope
 * and as a subject with messages and translation placeholders. Every call forwards to the wrapped
 * delegate. Covers, riders, the parent and the aggregated result are wrapped in new adapter
 * objects on the way out, while adapter objects passed in are cast to their implementation classes
 * and unwrapped. Lookups that can come back empty go through Optional, so a missing cover, rider
 * or result is returned as null and not as a wrapper around null.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceCover;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Subject;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.AggregatedFlexRuleResultImpl;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class InsuranceProductImpl implements InsuranceProduct, Subject<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> {
	private final com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct delegate;
	
	public InsuranceProductImpl(com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct internalProduct) {
		this.delegate = internalProduct;
	}

	@Override
	public String getScopedId() {
		return delegate.getScopedId();
	}

	@Override
	public Set<Message> getMessages() {
		return delegate.getMessages();
	}

	@Override
	public Collection<Subject> getSubjects() {
		// A product is its own only subject, so the unmodifiable list holds exactly this instance.
		return List.of(this);
	}

	@Override
	public TranslationPlaceholder[] getTranslationPlaceholders() {
		return delegate.getTranslationPlaceholders();
	}

	@Override
	public boolean hasAggregatedResult() {
		return delegate.hasAggregatedResult();
	}

	@Override
	public AggregatedFlexRuleResult getAggregatedResult() {
		// Wraps the delegate's aggregated result only when one is present, otherwise returns null;
		// hasAggregatedResult answers the same question without creating a wrapper.
		return Optional.ofNullable(delegate.getAggregatedResult()).map(AggregatedFlexRuleResultImpl::new).orElse(null);
	}

	@Override
	public void assignAggregatedResult(AggregatedFlexRuleResult result) {
		// Needs an AggregatedFlexRuleResultImpl, such as those made by
		// AggregatedResultFactoryImpl, because the delegate stores the internal result; other
		// implementations fail with ClassCastException.
		delegate.assignAggregatedResult(((AggregatedFlexRuleResultImpl) result).getDelegate());
	}

	@Override
	public com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct getDelegate() {
		return delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public List<InsuranceCover> getInsuranceCovers() {
		return delegate.getInsuranceCovers().stream().map(InsuranceCoverImpl::new).collect(Collectors.toList());
	}

	@Override
	public InsuranceCover getCover(String torcId) {
		return Optional.ofNullable(delegate.getCover(torcId)).map(InsuranceCoverImpl::new).orElse(null);
	}

	@Override
	public InsuranceCover addInsuranceCover(String name, String torcName, List<String> flexRuleNames) {
		// The delegate builds the cover from its name, type-of-risk name and flex rule names; the
		// wrapped cover is returned, or null when the delegate returns none.
		return Optional.ofNullable(delegate.addInsuranceCover(name, torcName, flexRuleNames)).map(InsuranceCoverImpl::new).orElse(null);
	}

	@Override
	public void addInsuranceCover(InsuranceCover cover) {
		// Only InsuranceCoverImpl instances can be added, since the cover is unwrapped by a cast.
		delegate.addInsuranceCover(((InsuranceCoverImpl)cover).getDelegate());
	}

	@Override
	public void addRider(InsuranceProduct rider) {
		// Riders are stored as internal products, so the rider has to be an InsuranceProductImpl.
		delegate.addRider(((InsuranceProductImpl)rider).getDelegate());
	}

	@Override
	public Collection<InsuranceProduct> getRiders() {
		// Each rider is wrapped into a newly built list, so edits to the list do not reach the
		// delegate.
		return delegate.getRiders().stream().map(InsuranceProductImpl::new).collect(Collectors.toList());
	}

	@Override
	public void setFlexRuleIds(List<String> flexRuleIds) {
		delegate.setFlexRuleIds(flexRuleIds);
	}

	@Override
	public String getSelectedQuestionScenario() {
		return delegate.getSelectedQuestionScenario();
	}

	@Override
	public void resetResultGraph() {
		delegate.resetResultGraph();
	}

	@Override
	public com.google.common.base.Optional<InsuranceProduct> getParent() {
		// Guava's Optional.transform wraps the parent when it is present and leaves an absent
		// parent absent.
		return delegate.getParent().transform(InsuranceProductImpl::new);
	}

	@Override
	public boolean hasCover(String torcId) {
		return delegate.hasCover(torcId);
	}

	@Override
	public InsuranceProduct getRider(String name) {
		return Optional.ofNullable(delegate.getRider(name)).map(InsuranceProductImpl::new).orElse(null);
	}

	@Override
	public boolean isRider() {
		return delegate.isRider();
	}

	@Override
	public void deleteResults() {
		delegate.deleteResults();
	}

	@Override
	public boolean hasRider(String name) {
		return delegate.hasRider(name);
	}

	@Override
	public ProductScope getAsScope() {
		return delegate.getAsScope();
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
		// Name-based level mapping as in the other scope wrappers; an internal level with no
		// same-named adapter constant throws IllegalArgumentException.
		return ExecutionScope.ExecutionLevel.valueOf(delegate.getExecutionLevel().name());
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

}
