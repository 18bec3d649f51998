/*
 * Repository for active risk assessment entries keyed by string id, inheriting save, find, delete
 * and exists.
 */
package com.weldatec.reflex.cep.storage.repository.riskassessment;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.EntityWithIdCrudRepository;

public interface RiskAssessmentRepository extends EntityWithIdCrudRepository<RiskAssessment, String,
        RiskAssessmentEntry> {
}
