/*
 * Wraps a cause as an unchecked exception, copying the cause's message.
 */
package com.weldatec.reflex.ras.rest;

public class ResourceAccessControlException extends RuntimeException {

  public ResourceAccessControlException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
