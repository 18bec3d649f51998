/*
 * Unchecked exception for a lookup where several knowledge bases match one id and version, for
 * example the same pair deployed under different cedents. The message names both values.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;

public class KnowledgeBaseIdAndVersionNotUniqueException extends RuntimeException {

  public KnowledgeBaseIdAndVersionNotUniqueException(KnowledgeBaseId knowledgeBaseId,
      KnowledgeBaseVersion knowledgeBaseVersion) {
    super("Knowledge base could not be determined because id and version are not unique. "
        + "Maybe two or more cedents use the same knowledge base id and version?"
        + " [knowledgeBaseId:" + knowledgeBaseId + "]" + " [knowledgeBaseVersion:"
        + knowledgeBaseVersion + "]");
  }
}
