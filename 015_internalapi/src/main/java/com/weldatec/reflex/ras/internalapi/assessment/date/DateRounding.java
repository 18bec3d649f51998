package com.weldatec.reflex.ras.internalapi.assessment.date;

/**
 * Signalizes various rounding methods when reading user input of dates.
 * <br>
 * Rounding of dates is applied when a user enters a partially qualified date.
 */
public enum DateRounding {

    /**
	 * The date input was rounded up, that is, the internal representation of the date
	 * was calculated to be as much to the future as the user input stated it.
	 * <p>
	 * That is, for example, if only a month is input, the day used in the internal
	 * representation would be the latest possible date in the given month.
	 * </p>
	 */
    UP,
    
    /**
	 * The date input was rounded down, that is, the internal representation of the date
	 * was calculated to be as much to the past as the user input stated it.
	 * <p>
	 * That is, for example, if only a month is input, the day used in the internal
	 * representation would be the first date in the given month.
	 * </p>
	 */
    DOWN,

	/**
	 * No rounding code is known.
	 */
    UNKNOWN
}
