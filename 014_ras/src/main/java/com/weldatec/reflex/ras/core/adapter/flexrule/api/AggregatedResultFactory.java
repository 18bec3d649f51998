package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.MAINTAINED;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;

import org.apiguardian.api.API;

/**
 * Interface implemented by AggregatedResultFactoryImpl. The AggregatedResultFactoryImpl is added to the flexrule scope as "aggregatedResultFactory"
 * Use this class to utilize the generate AggregatedFlexRuleResults.
 * Calling the getResult() method makes sure that the same (as in identical) AggregatedFlexRuleResult object is used throughout assessment execution.
 * <br>
 * <b>Sample usage in a Cover Selection Flexrule</b>:
 * <temp:code lang="javascript">
 * result.aggregatedResult = aggregatedResultFactory.getResult();
 * </temp:code>
 *
 * @see AggregatedFlexRuleResult
 *
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface AggregatedResultFactory {
	/**
	 * Name under which the factory is reachable from flexrule scripts; changing it breaks existing
	 * scripts that use it.
	 */
	String NAME_IN_FLEXRULE_SCOPE = "aggregatedResultFactory";

	/**
	 * @param aggregationId ID of the aggregation. Used for references from other AggregatedFlexRuleResults and to reference the AggregatedFlexRuleResult in the output
	 *                       of the assessment once its executed.
	 * @param parentScope The ExecutionScope in which the AggregatedFlexRuleResult is created. This ExecutionScope defines the parent of the AggregatedFlexRuleResult and
	 *                    thereby also of the parent of the underlying new ResultGraphNode.
	 * @return A new AggregatedFlexRuleResult object using the given aggregationId. The parent of this new AggregatedFlexRuleResult is the Result object of the given parentScope.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	AggregatedFlexRuleResult generateResult(String aggregationId, ExecutionScope parentScope);

	/**
	 * @param resultToAggregate A result which should be assigned to the parent of the AggregatedFlexRuleResult
	 * @param parentScope       The ExecutionScope in which the AggregatedFlexRuleResult is created. This ExecutionScope defines the parent of the AggregatedFlexRuleResult and
	 *                          thereby also of the parent of the underlying new ResultGraphNode.
	 * @return A new AggregatedFlexRuleResult object with the given Result object as a parent.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	AggregatedFlexRuleResult generateResultFrom(Result resultToAggregate, ExecutionScope parentScope);

	/**
	 * Returns an empty aggregationResult at the first call or the previously created instance of the AggregatedFlexRuleResult.
	 *
	 * @return The AggregatedFlexRuleResult.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	AggregatedFlexRuleResult getResult();

	/**
	 *
	 * @return True if an aggregation result is assigned to this factory.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	boolean hasResult();
}
