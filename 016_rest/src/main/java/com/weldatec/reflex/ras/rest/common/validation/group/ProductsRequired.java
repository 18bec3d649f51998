package com.weldatec.reflex.ras.rest.common.validation.group;

/**
 * Validates if a product is embedded into the object.
 */
public interface ProductsRequired {
    // Validation group marker - no code required.
}
