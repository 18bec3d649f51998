/*
 * Caches lookup tables per knowledge base and table name, loading misses through the injected
 * LookupTableLoader. init builds a Guava LoadingCache after injection, so it must run before any
 * provider is used. getProvider hands out a provider bound to one knowledge base. Each
 * getLookupTable call forms a LookupTableIdentifier key and reads through the shared cache, so
 * providers for different knowledge bases share one cache and its size limit.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTable;
import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableNotFoundException;
import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableProvider;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LookupTableCacheImpl implements LookupTableCache {

    @Autowired
    private LookupTableLoader loader;

    private LoadingCache<LookupTableIdentifier, LookupTable> cache;

    @PostConstruct
    public void init() {
        // The cache keeps at most 20 tables, and Guava evicts entries as the count nears that
        // limit. The loader is captured here, so a later setLoader call does not change how
        // entries load.
        cache = CacheBuilder.newBuilder()
                .maximumSize(20) // TODO: what about caching weighed by data size?
                .build(loader);
    }

    public LookupTableLoader getLoader() {
        return loader;
    }

    public void setLoader(LookupTableLoader loader) {
        this.loader = loader;
    }

    @Override
    public LookupTableProvider getProvider(KnowledgeBase knowledgeBase) {
        return new LookupTableProviderImpl(knowledgeBase);
    }

    protected class LookupTableProviderImpl implements LookupTableProvider {
        private final KnowledgeBase knowledgeBase;

        public LookupTableProviderImpl(KnowledgeBase knowledgeBase) {
            this.knowledgeBase = knowledgeBase;
        }

        @Override
        public LookupTable getLookupTable(String name) throws LookupTableNotFoundException {
            LookupTableIdentifier id = new LookupTableIdentifier(knowledgeBase, name);
            try {
                // Guava wraps checked loader exceptions, such as a missing table, in
                // ExecutionException, which is turned back into LookupTableNotFoundException here.
                // Unchecked loader exceptions arrive as UncheckedExecutionException and are not
                // caught.
                return cache.get(id);
            } catch (ExecutionException e) {
                throw new LookupTableNotFoundException(e);
            }
        }

    }

    /**
     * Cache key. It holds the KnowledgeBase so the loader can read resources from it, but equality
     * and hashing use only its id and the table name. Two KnowledgeBase instances with the same id
     * therefore share cache entries.
     */
    public static class LookupTableIdentifier {

        private final KnowledgeBase knowedgeBase;
        private final String tableName;

        public LookupTableIdentifier(KnowledgeBase knowledgeBase, String name) {
            this.knowedgeBase = knowledgeBase;
            this.tableName = name;
        }

        public KnowledgeBase getKnowledgeBase() {
            return knowedgeBase;
        }

        public KnowledgeBaseId getKnowedgeBaseId() {
            return knowedgeBase.getId();
        }

        public String getTableName() {
            return tableName;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses the usual 31-multiplier hash with null counted as 0. With both parts null the
            // result is 31 * (31 * 1 + 0) + 0 = 961.
            result = prime * result + ((getKnowedgeBaseId() == null) ? 0 : getKnowedgeBaseId().hashCode());
            result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            LookupTableIdentifier other = (LookupTableIdentifier) obj;
            if (getKnowedgeBaseId() == null) {
                if (other.getKnowedgeBaseId() != null) return false;
            } else if (!getKnowedgeBaseId().equals(other.getKnowedgeBaseId())) return false;
            if (tableName == null) {
                if (other.tableName != null) return false;
            } else if (!tableName.equals(other.tableName)) return false;
            return true;
        }

        @Override
        public String toString() {
            return "LookupTableIdentifier [knowedgeBaseId=" + getKnowedgeBaseId() + ", tableName=" + tableName + "]";
        }

    }

}
