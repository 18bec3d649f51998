/*
 * Repository for suspended risk assessment entries keyed by string id, with the inherited keyed
 * operations.
 */
package com.weldatec.reflex.cep.storage.repository.suspendedriskassessment;

import com.weldatec.reflex.cep.storage.repository.EntityWithIdCrudRepository;

public interface SuspendedRiskAssessmentRepository
        extends EntityWithIdCrudRepository<SuspendedRiskAssessment, String, SuspendedRiskAssessmentEntry> {
}
