package com.weldatec.reflex.ras.internalapi.assessment.date;

/**
 * Defines whether an interval is closed or open, that is:
 * <p>
 * whether an interval with an upper and a lower reference date is
 * inclusive or exclusive of the bounding reference dates.
 * </p>
 * 
 * @see AssessmentDate
 * @see DateComparisonOperator#WITHIN
 */
public enum DateIntervalBoundaryMode {

	/**
	 * The interval is closed/inclusive.
	 * <p>
	 * Reference dates <i>directly on the boundary</i> of the interval
	 * will be evaluated as <i>within</i> the interval.
	 */
    CLOSED,
    
    /**
	 * The interval is open/exclusive.
	 * <p>
	 * Reference dates <i>directly on the boundary</i> of the interval
	 * will be evaluated as <i>outside</i> the interval.
	 */
    OPEN
}
