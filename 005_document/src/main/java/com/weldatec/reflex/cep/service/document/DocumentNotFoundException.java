/*
 * A checked exception that Spring MVC answers with HTTP 404 when a handler throws it.
 */
package com.weldatec.reflex.cep.service.document;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class DocumentNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public DocumentNotFoundException(String message) {
        super(message);
    }
}
