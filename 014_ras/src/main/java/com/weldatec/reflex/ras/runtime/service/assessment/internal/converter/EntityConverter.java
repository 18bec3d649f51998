package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter;

/**
 * Base interface for converters of simple domain objects.
 * 
 * @param <S>
 *            source object type
 * @param <T>
 *            target type
 * @param <V>
 *            entity conversion context type
 */
public interface EntityConverter<S, T, V extends EntityConversionContext> {

	/**
	 * Converts the given {@code source}.
	 * 
	 * @param source
	 *            object to be converted
	 * @param context
	 *            object to decorate the conversion
	 * @return converted object
	 */
	T convert(S source, V context);

}
