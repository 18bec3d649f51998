/*
 * Unchecked exception for an ID that matches no product type, or only a rider type. The ID is kept
 * and shown in the message.
 */
package com.weldatec.reflex.ras.rest.service.product;

public class ProductNotFoundException extends RuntimeException {

    private final String productId;

    public ProductNotFoundException(String productId) {
        super("Product could not be found." + " [" + "productId:" + productId + "]");
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

}
