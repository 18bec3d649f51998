package com.weldatec.reflex.ras.core.service.assessment;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.runtime.api.variable.VariableTemplateFactory;

/**
 * Core AssessmentService for reflex RAS.
 */
public interface AssessmentService {

    /**
     * Carries out an assessment with given AssessmentRequest.
     *
     * @param request the incoming information
     * @return the {@link AssessmentResponse} that contains information about what information is still needed for a
     * final recommendation, and a recommendation for the insurance products at hand in {@code request}.
     */
    AssessmentResponse assess(AssessmentRequest request);

    /**
     * Builds variable templates from the master data of the given knowledge base; it fails if the
     * knowledge base is not found.
     */
    VariableTemplateFactory getVariableTemplateFactory(KnowledgeBaseId knowledgeBaseId);

}
