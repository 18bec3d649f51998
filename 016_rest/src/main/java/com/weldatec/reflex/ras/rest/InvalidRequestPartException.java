/*
 * Unchecked exception for a bad multipart part; both message builders produce "Invalid part in
 * multipart request: <text> [part:<name>]", and the Throwable form takes the text from the cause's
 * message.
 */
package com.weldatec.reflex.ras.rest;

public class InvalidRequestPartException extends RuntimeException {

  public static String createMessage(String part, String msg) {
    return "Invalid part in multipart request: " + msg + " [part:" + part + "]";
  }

  public static String createMessage(String part, Throwable cause) {
    return "Invalid part in multipart request: " + cause.getMessage() + " [part:" + part + "]";
  }

  public InvalidRequestPartException(String part, String msg) {
    super(createMessage(part, msg));
  }

  public InvalidRequestPartException(String part, Throwable cause) {
    super(createMessage(part, cause), cause);
  }
}
