/*
 * Unchecked exception carrying only a caller-supplied message.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

public class KnowledgebaseVersionNotFoundException extends RuntimeException {

  public KnowledgebaseVersionNotFoundException(String message) {
    super(message);
  }
}
