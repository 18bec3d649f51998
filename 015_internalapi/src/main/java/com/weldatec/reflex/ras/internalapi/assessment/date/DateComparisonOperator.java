package com.weldatec.reflex.ras.internalapi.assessment.date;

/**
 * Represents an operator to compare two dates.
 * 
 * @see AssessmentDate
 */
public enum DateComparisonOperator {

	/**
	 * Is the first date before or the same as the second date.
	 */
    BEFORE,
    
    
    /**
	 * Is the first date strictly before the second date.
	 */
    STRICTLY_BEFORE,
    
    /**
	 * Is the first date after or the same as the second date.
	 */
    AFTER,
    
    /**
	 * Is the first date strictly after the second date.
	 */
    STRICTLY_AFTER,
    
    /**
     * Is the first date within an interval.
     * 
     * <p>
     * Established with the bounding dates of the interval as: [firstDate, secondDate].
     * </p>
     * 
     * <p>
     * Whether the interval is open or closed depends on the boundary mode set,
     * see {@link DateIntervalBoundaryMode}.
     * 
     * @see AssessmentDate
     * @see DateIntervalBoundaryMode
     */
    WITHIN,
    
    /**
	 * Is the first date equal to the second date.
	 */
    EQUAL,
    
    /**
	 * Is the first date not equal to the second date.
	 */
    NOT_EQUAL
}
