package com.weldatec.reflex.ras.rest.common.collection;

/**
 * An {@code Emptiable} object can be queried and cleared on the emptiness of a container.
 */
public interface Emptiable {

    /**
     * Return indicator if this object is empty.
     *
     * @return {@code true} if so
     */
    boolean isEmpty();

    /**
     * Clear the emptiness and declare this an empty object.
     */
    void clear();

}
