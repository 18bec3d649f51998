/*
 * Unchecked exception whose constructors pass on to RuntimeException, some first formatting the
 * message with String.format.
 */
package com.weldatec.reflex.ras.api.common;

public class RASRuntimeException extends RuntimeException {

  private static final long serialVersionUID = -3164402383399618015L;

  public RASRuntimeException(final String message) {
    super(message);
  }

  /**
   * The message is a String.format pattern, so a specifier with no matching parameter throws an
   * IllegalFormatException while this exception is being built.
   */
  public RASRuntimeException(final String message, final Object... parameters) {
    super(String.format(message, parameters));
  }

  public RASRuntimeException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * A call with only a message and a Throwable picks the non-varargs (message, cause) constructor,
   * so the Throwable is kept as the cause and not used as a format parameter.
   */
  public RASRuntimeException(final String message, final Throwable cause, final Object... parameters) {
    super(String.format(message, parameters), cause);
  }

  public RASRuntimeException(
    final String message,
    final Throwable cause,
    final boolean enableSuppression,
    final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public RASRuntimeException() {
    super();
  }

  public RASRuntimeException(final Throwable cause) {
    super(cause);
  }


}
