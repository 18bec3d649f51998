/*
 * Checked exception carrying a message and optional cause; when it escapes a Spring MVC handler,
 * the response status is 500.
 */
package com.weldatec.reflex.cep.util.ras;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public class SearchStatusException extends Exception {

  private static final long serialVersionUID = -6807132412066078198L;

  public SearchStatusException(String message) {
    super(message);
  }

  public SearchStatusException(String message, Throwable cause) {
    super(message, cause);
  }

}
