/*
 * Stateless singleton context for converters that need no extra information; every getInstance
 * call returns the same object.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter;

public final class NullEntityConversionContext implements EntityConversionContext {

	private static final NullEntityConversionContext INSTANCE = new NullEntityConversionContext();

	public static NullEntityConversionContext getInstance() {
		return INSTANCE;
	}

}
