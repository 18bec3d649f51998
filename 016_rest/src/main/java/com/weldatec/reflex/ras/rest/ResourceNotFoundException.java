/*
 * Unchecked not-found error that reuses its cause's message and keeps the cause.
 */
package com.weldatec.reflex.ras.rest;

public class ResourceNotFoundException extends RuntimeException {

	public ResourceNotFoundException(Throwable cause) {

		super(cause.getMessage(), cause);
	}

}
