/*
 * Carries a rejected query parameter, with a message built from the parameter's name, its value
 * and an optional reason.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.AbstractModelObject;

public class InvalidQueryParamException extends RuntimeException {

	public InvalidQueryParamException(String paramName, Object paramValue, String message) {
		this(paramName, paramValue, message, null);
	}

	public InvalidQueryParamException(String paramName, Object paramValue, String message, Throwable cause) {
		super(buildMessage(paramName, paramValue, message), cause);
	}

	/**
	 * Model-object values are rendered as JSON, and anything else with String.valueOf. For name
	 * "limit", value "abc" and a null message, the result is "Invalid query parameter.
	 * [name:limit] [value:abc]". With the message "not a number", the result is "Invalid query
	 * parameter: not a number [name:limit] [value:abc]".
	 */
	private static String buildMessage(String paramName, Object paramValue, String message) {
		String paramStringValue = null;
		if (paramValue != null && (paramValue instanceof AbstractModelObject)) {
			paramStringValue = ((AbstractModelObject) paramValue).toJsonString();
		}
		else {
			paramStringValue = String.valueOf(paramValue);
		}

		return "Invalid query parameter" + (message == null ? "." : ": " + message) + " [name:" + paramName + "] [value:"
				+ paramStringValue + "]";
	}
}
