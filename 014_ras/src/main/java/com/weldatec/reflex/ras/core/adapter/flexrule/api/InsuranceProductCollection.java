package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.MAINTAINED;

import java.util.Collection;

import org.apiguardian.api.API;

/**
 * This is an API class to query the result of an assessment.
 * If no result exists, the result will be calculated recursively.
 *
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface InsuranceProductCollection extends ExecutionScope {
	/**
	 * Deprecated for removal; the products of the collection should not be reached through this
	 * method in new flexrules.
	 */
	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	Collection<InsuranceProduct> getProducts();
}
