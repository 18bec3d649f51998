/*
 * Declares the single operation that assesses an application against a knowledge base, using a
 * request-scoped internal API repository, and returns the engine's response.
 */
package com.weldatec.reflex.ras.core.domain.service.assessment;

import com.weldatec.reflex.ras.core.domain.model.application.Application;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

public interface AssessmentEngine {

    AssessmentEngineResponse assess(Application application, KnowledgeBase knowledgeBase, InternalApiRepository internalApiRepository);
}
