/*
 * Supplies the lookup table provider for a given knowledge base.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableProvider;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

public interface LookupTableCache {

    LookupTableProvider getProvider(KnowledgeBase knowledgeBase);
}
