/*
 * Checked exception with a message and an optional cause. The annotation makes Spring MVC answer
 * HTTP 500 when a handler lets it escape.
 */
package com.weldatec.reflex.cep.util.ras;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@SuppressWarnings("WeakerAccess")
@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class AssessmentStatusException extends Exception {

	private static final long serialVersionUID = -6807132412066078198L;

	public AssessmentStatusException(String message) {
		super(message);
	}

	public AssessmentStatusException(String message, Throwable cause) {
		super(message, cause);
	}

}
