/*
 * Checked exception wrapping a message and cause; when it escapes a Spring MVC handler, the
 * response status is 403 Forbidden.
 */
package com.weldatec.reflex.cep.util.statusexception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.FORBIDDEN)
public class AuthorizationStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthorizationStatusException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
