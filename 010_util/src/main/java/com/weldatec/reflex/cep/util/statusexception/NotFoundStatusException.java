/*
 * Checked exception with a message and optional cause; when it escapes a Spring MVC handler, the
 * response status is 404 Not Found.
 */
package com.weldatec.reflex.cep.util.statusexception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.NOT_FOUND)
public class NotFoundStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundStatusException(String msg) {
        super(msg);
    }

    public NotFoundStatusException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
