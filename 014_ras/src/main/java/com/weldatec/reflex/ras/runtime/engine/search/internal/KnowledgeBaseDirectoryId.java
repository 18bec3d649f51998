/*
 * Value key naming one Lucene index inside a knowledge base by that knowledge base's id and the
 * index path. equals and hashCode compare only the id returned by getId and the path, never the
 * KnowledgeBase object itself, so keys built from two different objects with the same id are
 * equal.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

/**
 * Identifies a lucene directory within a knowledge base
 *
 */
class KnowledgeBaseDirectoryId {

    private final KnowledgeBase knowledgeBase;

    private final String indexPath;

    public KnowledgeBaseDirectoryId(KnowledgeBase knowledgebase, String indexPath) {
        this.knowledgeBase = knowledgebase;
        this.indexPath = indexPath;
    }

    public KnowledgeBase getKnowledgeBase() {
        return this.knowledgeBase;
    }

    public String getIndexPath() {
        return this.indexPath;
    }

    @Override
    public int hashCode() {
        // Combines the path hash h1 and id hash h2 as 31 * (31 + h1) + h2, counting a null path or
        // id as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((indexPath == null) ? 0 : indexPath.hashCode());
        result = prime * result + ((knowledgeBase.getId() == null) ? 0 : knowledgeBase.getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        KnowledgeBaseDirectoryId other = (KnowledgeBaseDirectoryId) obj;
        if (indexPath == null) {
            if (other.indexPath != null)
                return false;
        } else if (!indexPath.equals(other.indexPath))
            return false;
        // knowledgeBase itself must not be null here or in hashCode and toString, since each calls
        // getId on it.
        if (knowledgeBase.getId() == null) {
            if (other.knowledgeBase.getId() != null)
                return false;
        } else if (!knowledgeBase.getId().equals(other.knowledgeBase.getId()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Joins the id and path with a slash, so id kb1 with path index gives kb1/index.
        return this.knowledgeBase.getId() + "/" + indexPath;
    }

}
