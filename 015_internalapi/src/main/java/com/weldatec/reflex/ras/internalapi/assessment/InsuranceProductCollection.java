package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

import java.util.Collection;
import java.util.List;

/**
 * Contains all managed insurance products. Each insurance product also contains
 * it's covers.
 */
public interface InsuranceProductCollection extends NamedInternalApiObject, FlexRuleContainingObject {

	/**
	 * All products held by the collection, each with its own covers.
	 */
	Collection<InsuranceProduct> getProducts();

	@Override
	List<String> getFlexRuleIds();

	/**
	 * Clears results for the whole collection.
	 */
	void deleteResults();
}
