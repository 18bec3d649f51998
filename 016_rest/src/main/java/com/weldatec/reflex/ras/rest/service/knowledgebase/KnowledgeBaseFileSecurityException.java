/*
 * Unchecked exception for knowledge base file operations refused with a SecurityException. It is
 * built only through two factories: one for deletion and one for creation or writing.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

public class KnowledgeBaseFileSecurityException extends RuntimeException {

  public static KnowledgeBaseFileSecurityException deletionFailed(String filename,
      SecurityException cause) {
    return new KnowledgeBaseFileSecurityException("Deletion of knowledge base file is not allowed.",
        filename, cause);
  }

  public static KnowledgeBaseFileSecurityException writeFailed(String filename,
      SecurityException cause) {
    return new KnowledgeBaseFileSecurityException(
        "Creation or writing of knowledge base file is not allowed.", filename, cause);
  }

  /**
   * Appends the filename in brackets, e.g. "... [file:kb.zip]", and keeps the SecurityException as
   * the cause.
   */
  private KnowledgeBaseFileSecurityException(String msg, String filename,
      SecurityException cause) {
    super(msg + " [file:" + filename + "]", cause);
  }
}
