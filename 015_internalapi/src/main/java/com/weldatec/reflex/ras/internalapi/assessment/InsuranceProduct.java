/*
 * Contract for an insurance product: a named node and context in the variable graph that owns
 * covers, may hold riders and aggregates results. A rider is itself a product whose getParent is
 * present, and that is all the default isRider tests.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResultContainer;

import java.util.Collection;
import java.util.List;

public interface InsuranceProduct extends NamedInternalApiObject, FlexRuleContainingObject, AggregatedResultContainer, Subject, VariableGraphNode, VariableGraphContext {
	
	List<InsuranceCover> getInsuranceCovers();

	InsuranceCover getCover(String coverId);

	@Deprecated
	InsuranceCover addInsuranceCover(String torcId, String coverName, List<String> flexRuleIds);

	void addInsuranceCover(InsuranceCover cover);

	void addRider(InsuranceProduct rider);

	Collection<InsuranceProduct> getRiders();

	void setFlexRuleIds(List<String> flexRuleIds);

	String getSelectedQuestionScenario();

	void resetResultGraph();

	Optional<InsuranceProduct> getParent();

	boolean hasCover(String torc);

	InsuranceProduct getRider(String name);

	/**
	 * This relies on getParent returning an absent Optional, not null, for a top-level product.
	 */
	default boolean isRider() {
		return getParent().isPresent();
	}

	void deleteResults();

	boolean hasRider(String rider);

	/**
	 * Exposes the product as a ProductScope, which is an AssessmentVariableContext and so can
	 * serve as a variable scope.
	 */
	ProductScope getAsScope();

	@Override
	boolean equals(Object obj);
}
