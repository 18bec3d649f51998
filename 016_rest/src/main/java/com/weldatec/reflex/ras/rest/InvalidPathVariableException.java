/*
 * Wraps a failure to parse a URL path variable, joining the variable with the cause's message;
 * cause must be non-null.
 */
package com.weldatec.reflex.ras.rest;

@SuppressWarnings("serial")
public class InvalidPathVariableException extends RuntimeException {

	public InvalidPathVariableException(String pathVariable, Throwable cause) {
		super("Invalid URL path variable: " + pathVariable + ": " + cause.getMessage(), cause);
	}
}
