package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter;

/**
 * Context object providing additional information for an {@link EntityConverter} to do a proper conversion from
 * {@code S} to {@code T}.
 */
public interface EntityConversionContext {

}
