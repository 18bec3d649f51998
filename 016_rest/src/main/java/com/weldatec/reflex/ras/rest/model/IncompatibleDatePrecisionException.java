package com.weldatec.reflex.ras.rest.model;

/**
 * Expresses an error because a conversion from a <i>more precise</i> date/-time value to a
 * <i>less precise</i> value is forbidden.
 *
 */
public class IncompatibleDatePrecisionException extends RuntimeException {

    /**
     * Signals an attempt to turn a less precise date value into a more precise one.
     */
    public IncompatibleDatePrecisionException(final String message) {
        super(message);
    }

}
