package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

/**
 * Defines the different types of FlexRules.
 *
 */
public enum FlexRuleType {
	/**
	 * An enum, so its ordinal values change if the constants are reordered.
	 */
	AggregationRule, CombinationRule
}
