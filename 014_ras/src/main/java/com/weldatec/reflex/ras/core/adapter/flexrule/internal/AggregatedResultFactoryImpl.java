/*
 * Creates aggregated flex-rule results for a product scope by looking up the result type in the
 * knowledge base descriptor and wrapping an engine-side aggregated result in the adapter type.
 * generateResultFrom first calls generateResult and then copies the source result's attributes and
 * links the new result to that source. The factory keeps the last generated result in a field,
 * which getResult and hasResult report on.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.AggregatedResultFactory;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.ResultAttribute;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.AggregatedFlexRuleResultImpl;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;

import java.util.Collection;

public class AggregatedResultFactoryImpl implements AggregatedResultFactory {
	private final KnowledgeBaseDescriptor kbDescriptor;
	private final Language language;
	/**
	 * Set by each successful generateResult call, including one made through generateResultFrom,
	 * and replaced by the next; it stays null until then, and a failed call leaves the previous
	 * value in place.
	 */
	private AggregatedFlexRuleResult result;
	
	public AggregatedResultFactoryImpl(KnowledgeBaseDescriptor kbDescriptor, String language) {
		this.kbDescriptor = Preconditions.checkNotNull(kbDescriptor);
		// The constructor fails with NullPointerException when the descriptor is null or when
		// Language.parse yields null for the given code.
		this.language = Preconditions.checkNotNull(Language.parse(language));
	}

	@Override
	public AggregatedFlexRuleResult generateResult(String resultType, ExecutionScope scope) {
		// Any scope that is not an InsuranceProduct is rejected before the knowledge base is
		// consulted.
		if (!(scope instanceof InsuranceProduct)) {
			throw new IllegalArgumentException(
					"Aggregated result could not be generated: Invalid execution scope: " + scope.getName() + " (" + scope.getExecutionLevel() + ")");
		}
		ResultTypeDescriptor resultTypeDescriptor = kbDescriptor.getResultType(resultType);
		if (resultTypeDescriptor == null) {
			throw new IllegalArgumentException("Aggregated result could not be generated: Undefined result type specified: " + resultType);
		} else {
			// The engine result gets the type descriptor, this factory's language and a format
			// provider over the same descriptor.
			this.result = new AggregatedFlexRuleResultImpl(new com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.AggregatedFlexRuleResult(resultTypeDescriptor, language, new KnowledgeBaseFormatProvider(kbDescriptor)));
			return this.result;
		}
	}
	
	@Override
	public AggregatedFlexRuleResult generateResultFrom(Result result, ExecutionScope scope) {
		// Scope and result type are validated here first, so a failure happens before any
		// attributes are copied.
		AggregatedFlexRuleResult aggregatedResult = generateResult(result.getResultType(), scope);
		Collection<ResultAttribute> resultAttributes = result.getResultAttributes();
		// Each attribute is added as its own copy; a null or empty collection adds nothing.
		if (resultAttributes != null && !resultAttributes.isEmpty()) {
			for (ResultAttribute resultAttribute : resultAttributes) {
				aggregatedResult.withAttribute(resultAttribute.createCopy());
			}
		}
		aggregatedResult.basedOnResult(result);
		return aggregatedResult;
	}

	@Override
	public AggregatedFlexRuleResult getResult() {
		return result;
	}

	@Override
	public boolean hasResult() {
		return result != null;
	}
}
