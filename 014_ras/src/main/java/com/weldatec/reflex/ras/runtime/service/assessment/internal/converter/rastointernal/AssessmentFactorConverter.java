/*
 * Resolves API assessment factors, or plain factor ids, to internal factors through the
 * repository, rejecting null input.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;

import java.util.Objects;

public class AssessmentFactorConverter {

    private final InternalApiRepository repo;

    public AssessmentFactorConverter(InternalApiRepository repo) {
        this.repo = Preconditions.checkNotNull(repo);
    }

    /**
     * Looks up by both the API factor's id and its label.
     */
    public AssessmentFactor convert(com.weldatec.reflex.ras.api.assessment.AssessmentFactor assessmentFactor) {
        Objects.requireNonNull(assessmentFactor);
        return repo.retrieveFactorByName(assessmentFactor.getId(), assessmentFactor.getLabel());
    }

    /**
     * Looks up by id only; a null id throws NullPointerException before the repository is queried.
     */
    public AssessmentFactor convert(String factorId) {
        Objects.requireNonNull(factorId);
        return repo.retrieveFactorByName(factorId);
    }
}
