/*
 * Maps risk assessments into the activeRiskAssessments table, storing each one as JSON under a
 * string id through the shared base class. The static constructor lets generic code create entries
 * without naming this class. The protected no-argument constructor is there for the persistence
 * provider.
 */
package com.weldatec.reflex.cep.storage.repository.riskassessment;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.EntityWithId;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "activeRiskAssessments")
public class RiskAssessmentEntry extends EntityWithId<RiskAssessment, String> {
    @SuppressWarnings("unused")
    public static EntityWithId.Constructor<RiskAssessment, RiskAssessmentEntry> constructor
            = new EntityWithId.Constructor<RiskAssessment, RiskAssessmentEntry>() {
        @Override
        public RiskAssessmentEntry of(RiskAssessment suspendedRiskAssessment, String id) {
            return new RiskAssessmentEntry(suspendedRiskAssessment, id);
        }
    };

    public RiskAssessmentEntry(RiskAssessment riskAssessment, String id) {
        super(riskAssessment, id);
    }

    @Deprecated
    protected RiskAssessmentEntry() {
    }

}
