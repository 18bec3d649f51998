/*
 * Unchecked exception for a knowledge base that cannot be found. It is built either from a whole
 * knowledge base info or from an id and version pair, and each value is embedded in brackets in
 * the message.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;

public class KnowledgeBaseNotFoundException extends RuntimeException {

  public KnowledgeBaseNotFoundException(KnowledgeBaseInfo knowledgeBase) {
    super("Knowledge base could not be found. [knowledgeBase:" + knowledgeBase + "]");
  }

  public KnowledgeBaseNotFoundException(KnowledgeBaseId knowledgeBaseId,
      KnowledgeBaseVersion knowledgeBaseVersion) {
    super("Knowledge base could not be found." + " [knowledgeBaseId:" + knowledgeBaseId + "]"
        + " [knowledgeBaseVersion:" + knowledgeBaseVersion + "]");
  }
}
