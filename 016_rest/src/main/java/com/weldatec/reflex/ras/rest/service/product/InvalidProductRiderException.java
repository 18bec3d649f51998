/*
 * Unchecked exception for a rider ID that the product lists as neither mandatory nor optional. It
 * keeps both IDs for callers and puts them in the message.
 */
package com.weldatec.reflex.ras.rest.service.product;

public class InvalidProductRiderException extends RuntimeException {

    private final String productId;

    private final String riderId;

    public InvalidProductRiderException(String productId, String riderId) {
        super("Rider is not a valid rider for product." + " [" + "productId:" + productId + "] " + "[" + "riderId:"
                + riderId + "]");
        this.productId = productId;
        this.riderId = riderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getRiderId() {
        return riderId;
    }

}
