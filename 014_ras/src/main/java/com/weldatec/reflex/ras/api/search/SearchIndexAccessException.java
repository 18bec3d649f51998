/*
 * Search failure for index access problems, carrying a message, a cause and message parameters.
 */
package com.weldatec.reflex.ras.api.search;

public class SearchIndexAccessException extends SearchException {

	private static final long serialVersionUID = 1L;

	public SearchIndexAccessException(String message, Throwable cause, Object... parameters) {
		super(message, cause, parameters);
	}
}
