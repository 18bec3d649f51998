package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.INTERNAL;
import static org.apiguardian.api.API.Status.MAINTAINED;

import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;

import java.util.List;

import org.apiguardian.api.API;

/**
 * This is an API class to query the result of an assessment.
 * If no result exists, the result will be calculated recursively.
 *
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface ExecutionScope {

	/**
	 * Name under which the current scope is reachable from flexrule scripts.
	 */
	String NAME_IN_FLEXRULE_SCOPE = "executionScope";

	@API(status = INTERNAL, since = "15.0.0")
	public ResultGraph getResultGraph();

	@API(status = INTERNAL, since = "15.0.0")
	public List<String> getFlexRuleIds();

	/**
	 * Tells whether this scope is a cover, a product or a product collection.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	public ExecutionLevel getExecutionLevel();

	@API(status = MAINTAINED, since = "15.0.0")
	public String getName();

	/**
	 * Deprecated for removal; should not be used in new flexrules.
	 */
	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public void deleteResults();

	@API(status = MAINTAINED, since = "15.0.0")
	public enum ExecutionLevel {
		/**
		 * Levels run from the single cover up to a collection of products.
		 */
		COVER, PRODUCT, PRODUCT_COLLECTION
	}
}
