package com.weldatec.reflex.ras.rest.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A {@linkplain ValidatedProperty} maps a member
 * of a {@linkplain Object} to an 'id' by {@linkplain ValidatedProperty#value()}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidatedProperty {

    /**
     * The id of the field.
     *
     * @return the field identifier
     */
    String value();

}
