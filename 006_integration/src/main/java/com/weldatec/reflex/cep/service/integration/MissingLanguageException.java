/*
 * Exception whose `@ResponseStatus` makes Spring answer HTTP 400 when it escapes a request
 * handler, keeping the given reason and, optionally, the cause.
 */
package com.weldatec.reflex.cep.service.integration;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class MissingLanguageException extends Exception {

  private static final long serialVersionUID = 1L;

  public MissingLanguageException(String reason) {
    super(reason);
  }

  public MissingLanguageException(String reason, Throwable cause) {
    super(reason, cause);
  }
}
