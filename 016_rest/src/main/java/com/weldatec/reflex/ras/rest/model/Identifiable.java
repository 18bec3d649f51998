package com.weldatec.reflex.ras.rest.model;

/**
 * Defines the ID property for model objects.
 *
 */
public interface Identifiable {

    /**
     * Identifier of the model object.
     */
    String getId();

}
