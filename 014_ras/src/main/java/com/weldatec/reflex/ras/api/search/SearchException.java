package com.weldatec.reflex.ras.api.search;

/**
 * Unchecked failure of a search; with parameters, the message is a String.format pattern.
 */
public class SearchException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public SearchException(String message, Throwable cause, Object... parameters) {
		// Only this constructor formats, so a literal "%" must be written "%%" here, e.g. ("no hit
		// for %s", cause, "x").
		super(String.format(message, parameters), cause);
	}
}
