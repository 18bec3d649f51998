package com.weldatec.reflex.ras.internalapi.assessment.result;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * This is a portion of the actual results considered during assessment.
 * It simply is data, not any form of execution method for this application's rating.
 * 
 * It is special in respect to other {@link Result} for it is to debug flex rule behaviour.
 * Flex rules can only set existing values, FlexRuleResults generate new values, so they should be tracked
 * in a special way.
 * 
 * 
 */
public interface FlexRuleResult extends Result {

	/**
	 * Unlike AggregatedResult, numeric values are typed BigDecimal here.
	 */
	FlexRuleResult withNumericAttribute(String numericAttributeDescriptor, BigDecimal value);
	
	FlexRuleResult withTextualAttribute(String textualAttributeDescriptor, String value);
	
	FlexRuleResult withStringAttribute(String stringAttributeDescriptor, String value);
	
	FlexRuleResult withBooleanAttribute(String booleanAttributeDescriptor, Boolean value);
	
	FlexRuleResult withDateAttribute(String dateAttributeDescriptor, Date value);

	/**
	 * Sets the assessment category name and returns this result for chaining.
	 */
	FlexRuleResult withCategory(String assessmentCategoryName);

	FlexRuleResult forTypeOfRiskCovered(String typeOfRiskCoveredName);

	FlexRuleResult withAssessmentFactors(String[] assessmentFactorNames);

	/**
	 * Takes parents as an array for chaining, while setParentResults takes a collection and
	 * returns nothing.
	 */
	FlexRuleResult withParents(Result[] parents);

	void setParentResults(Collection<Result> parentResults);

}
