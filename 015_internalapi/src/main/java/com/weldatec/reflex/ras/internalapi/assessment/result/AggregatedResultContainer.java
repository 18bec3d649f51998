package com.weldatec.reflex.ras.internalapi.assessment.result;

/**
 * Signals that this class and its subclasses are able to contain an aggregated result.
 * 
 */
public interface AggregatedResultContainer {

	/**
	 * Indicates if this node has already calculated and stored an aggregated value.
	 * @return true if this node has an aggregated value, false otherwise
	 */
	boolean hasAggregatedResult();
	
	/**
	 * Gets the previously calculated and stored aggregated value.
	 * <br>
	 * @return the aggregated value of this node, null if not yet calculated
	 */
	AggregatedResult getAggregatedResult();
	
	/**
	 * Sets the calculated aggregated value of this graph node. 
	 * @param newAggregatedValue the value to be stored
	 */
	void assignAggregatedResult(AggregatedResult newAggregatedValue);

}
