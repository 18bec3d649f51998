/*
 * Declares how deployed knowledge bases are looked up, listed, deployed from a file path and
 * undeployed by id. Lookups return Optional or collections when nothing may match, while
 * findOrFail returns a knowledge base directly. A nested Configuration chooses a
 * KnowledgeBaseIdValidation mode, SINGLE or MULTIPLE.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

/**
 * Repository for deployed knowledge bases.
 */
public interface KnowledgeBaseRepository {

    Optional<KnowledgeBase> find(String cedentId, String id, Version version);

    Collection<KnowledgeBase> findLatest(String id);

    Optional<KnowledgeBase> findLatest(String cedentId, String id);

    KnowledgeBase findOrFail(KnowledgeBaseId knowledgeBaseId);

    Collection<KnowledgeBase> getAll();

    Collection<KnowledgeBase.Description> getContents();

    KnowledgeBaseId getAcceptableKnowledgeBaseId();

    KnowledgeBaseId deploy(Path knowledgeBasePath);

    boolean undeploy(KnowledgeBaseId knowledgeBaseId);

    interface Configuration {

        enum KnowledgeBaseIdValidation { SINGLE, MULTIPLE }

        KnowledgeBaseIdValidation getKnowledgeBaseIdValidation();
    }
}
