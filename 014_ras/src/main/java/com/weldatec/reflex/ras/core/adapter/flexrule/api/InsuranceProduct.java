/*
 * Rule-facing view of an insurance product as an execution scope. It exposes its covers, riders,
 * parent product and messages, plus an aggregated result that rules can assign and read. Whether a
 * product is a rider is derived solely from its parent link. Many members are marked deprecated
 * for removal. The maintained ones are the lookups by cover name or rider id, the aggregated
 * result methods and the messages.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.INTERNAL;
import static org.apiguardian.api.API.Status.MAINTAINED;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apiguardian.api.API;

/**
 * This is an API class to query the result of an assessment.
 * If no result exists, the result will be calculated recursively.
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface InsuranceProduct extends ExecutionScope {

	/**
	 * Internal list of all covers. The maintained lookups are getCover and hasCover, both by cover
	 * name.
	 */
	@API(status = INTERNAL, since = "15.0.0")
	public List<InsuranceCover> getInsuranceCovers();

	/**
	 * Looks up a cover by its name; hasCover tests the same name first.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	public InsuranceCover getCover(String coverName);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	InsuranceCover addInsuranceCover(String coverId, String flexRuleId, List<String> languages);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public void addInsuranceCover(InsuranceCover insuranceCover);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public void addRider(InsuranceProduct rider);

	/**
	 * All riders of this product. Single riders are found by id through getRider and hasRider.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	public Collection<InsuranceProduct> getRiders();

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public void setFlexRuleIds(List<String> flexRuleIds);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public String getSelectedQuestionScenario();

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public void resetResultGraph();

	/**
	 * Returns Guava's Optional rather than java.util.Optional, so callers use that library's
	 * isPresent and get. An absent parent makes isRider false.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	public Optional<InsuranceProduct> getParent();

	@API(status = MAINTAINED, since = "15.0.0")
	boolean hasCover(String coverName);

	@API(status = MAINTAINED, since = "15.0.0")
	InsuranceProduct getRider(String riderId);

	@API(status = MAINTAINED, since = "15.0.0")
	default boolean isRider() {
		// A product counts as a rider exactly when a parent is present.
		return this.getParent().isPresent();
	}

	@API(status = MAINTAINED, since = "15.0.0")
	boolean hasRider(String riderId);

	/**
	 * Internal adapter giving this product as a ProductScope for the internal assessment API.
	 */
	@API(status = INTERNAL, since = "15.0.0")
	public ProductScope getAsScope();

	/**
	 * The aggregated result is set through assignAggregatedResult and read through
	 * getAggregatedResult. This test lets rules check for one before reading it.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	boolean hasAggregatedResult();

	@API(status = MAINTAINED, since = "15.0.0")
	AggregatedFlexRuleResult getAggregatedResult();

	@API(status = MAINTAINED, since = "15.0.0")
	void assignAggregatedResult(AggregatedFlexRuleResult aggregatedResult);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public String getId();

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public String getScopedId();

	/**
	 * Messages attached to the product, held as a Set, so duplicate messages appear once.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	Set<Message> getMessages();

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public Collection<Subject> getSubjects();

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public TranslationPlaceholder[] getTranslationPlaceholders();

}
