package com.weldatec.reflex.ras.internalapi.assessment.date;

/**
 * Describes the type of an {@link AssessmentDate}.
 * <br>
 * There are two types, literal dates, that is dates which were entered by a user, and 
 * variable dates, which are calculated or derived from another value.
 * 
 * @see AssessmentDate
 */
public enum DateType {

	/**
	 * A date which was directly entered by a user.
	 * 
	 * <p>
	 * This is the "usual" {@link AssessmentDate}.
	 * </p>
	 */
    LITERAL,
    
    /**
	 * A date which was derived or calculated based on a different date.
	 */
    VARIABLE
}
