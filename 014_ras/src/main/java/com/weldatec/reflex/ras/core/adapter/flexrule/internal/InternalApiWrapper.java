package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

/**
 * Implemented by wrappers of internal API elements to give access to the wrapped internal instance.
 *
 * @param <T> the type of the internal element being wrapped
 */
public interface InternalApiWrapper<T> {
	/**
	 * Returns the wrapped internal instance so adapters can unwrap each other's arguments.
	 */
	T getDelegate();
}
