/*
 * Unchecked exception wrapping an I/O cause; its constructor is package-private.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

public class KnowledgeBaseFileIOException extends RuntimeException {

  KnowledgeBaseFileIOException(String message, Throwable cause) {
    super(message, cause);
  }

}
