package com.weldatec.reflex.ras.internalapi;

import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;

import java.util.List;

/**
 * Anything that carries FlexRules, a result graph and a name, and says at which level its rules
 * are bound.
 */
public interface FlexRuleContainingObject {
	/**
	 * The level decides whether contained FlexRules bind to a single cover, a single product or
	 * the whole product collection.
	 */
	enum ExecutionLevel {
		COVER, PRODUCT, PRODUCT_COLLECTION
	}

	/**
	 * Returns the ResultGraph associated with this FlexContainer.
	 * 
	 * @return ResultGraph associated with this FlexContainer.
	 */
	ResultGraph getResultGraph();

	/**
	 * Returns a list of the IDs of the FlexRules that must be executed for this
	 * object. If none have to be executed this method returns an empty list.
	 * 
	 * @return A list of FlexRule IDs
	 */
	List<String> getFlexRuleIds();

	/**
	 * Returns the execution level to identify if the FlexRules contained in a
	 * {@link FlexRuleContainingObject} will be bound to a cover, a product or
	 * a product collection.
	 * 
	 * @return The execution level.
	 */
	ExecutionLevel getExecutionLevel();

	/**
	 * @return The name of this object.
	 */
	String getName();

}
