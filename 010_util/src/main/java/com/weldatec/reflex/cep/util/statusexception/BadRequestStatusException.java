/*
 * Checked exception wrapping a message and cause; when it escapes a Spring MVC handler, the
 * response status is 400 Bad Request.
 */
package com.weldatec.reflex.cep.util.statusexception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class BadRequestStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadRequestStatusException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
