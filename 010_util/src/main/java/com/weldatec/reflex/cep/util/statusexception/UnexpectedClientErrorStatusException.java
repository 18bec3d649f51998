/*
 * Checked exception wrapping a message and cause; when it escapes a Spring MVC handler, the
 * response status is 502 Bad Gateway.
 */
package com.weldatec.reflex.cep.util.statusexception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_GATEWAY)
public class UnexpectedClientErrorStatusException extends Exception {

  private static final long serialVersionUID = -6807132412066078198L;

  public UnexpectedClientErrorStatusException(String message, Throwable cause) {
    super(message, cause);
  }

}
