/*
 * Unchecked exception for an ID that matches no rider type, or matches a non-rider type. The ID is
 * kept and shown in the message.
 */
package com.weldatec.reflex.ras.rest.service.product;

public class RiderNotFoundException extends RuntimeException {

    private final String riderId;

    public RiderNotFoundException(String riderId) {
        super("Rider could not be found." + " [" + "riderId:" + riderId + "]");
        this.riderId = riderId;
    }

    public String getRiderId() {
        return riderId;
    }

}
