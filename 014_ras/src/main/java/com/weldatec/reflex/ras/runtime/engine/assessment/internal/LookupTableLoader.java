/*
 * Loads one lookup table for a cache key by reading the resource '<table name>.ser' from the
 * 'lookuptables' area of the key's knowledge base and deserializing it with Java object
 * serialization.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.cache.CacheLoader;
import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTable;
import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableNotFoundException;
import com.weldatec.reflex.ras.internalapi.lookuptables.impl.LookupTableImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResourceNotFoundException;

import java.io.ObjectInputStream;

import org.springframework.stereotype.Component;

@Component
public class LookupTableLoader extends CacheLoader<LookupTableCacheImpl.LookupTableIdentifier, LookupTable> {

    @Override
    public LookupTable load(LookupTableCacheImpl.LookupTableIdentifier key) throws Exception {
        KnowledgeBase kb = key.getKnowledgeBase();
        try {
            KnowledgeBaseResource resource = kb.getResource("lookuptables",
                    key.getTableName() + ".ser");
            try (ObjectInputStream in = new ObjectInputStream(resource.getInputStream())) {
                // Try-with-resources closes the stream. The cast requires a LookupTableImpl, and
                // I/O failures propagate through the throws clause.
                return (LookupTableImpl) in.readObject();
            }
        } catch (KnowledgeBaseResourceNotFoundException e) {
            // A missing resource becomes the checked not-found exception, which the cache hands to
            // providers wrapped in ExecutionException. An unknown class or a wrong object type
            // becomes an unchecked RuntimeException.
            throw new LookupTableNotFoundException(e);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new RuntimeException("Unable to deserialize lookup table data", e);
        }
    }

}
