/*
 * Unchecked exception whose message embeds the rejected version, thrown for instance when
 * undeploying with a missing or latest version.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;

public class InvalidKnowledgeBaseVersionException extends RuntimeException {

  public InvalidKnowledgeBaseVersionException(KnowledgeBaseVersion version) {
    super("Invalid knowledge base version. [version:" + version + "]");
  }
}
