/*
 * Maps suspended risk assessment pairs into the suspendedRiskAssessments table, storing each pair
 * as JSON under a string id. The static constructor serves generic code that builds entries. The
 * protected no-argument constructor is for the persistence provider.
 */
package com.weldatec.reflex.cep.storage.repository.suspendedriskassessment;

import com.weldatec.reflex.cep.storage.repository.EntityWithId;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "suspendedRiskAssessments")
public class SuspendedRiskAssessmentEntry extends EntityWithId<SuspendedRiskAssessment, String> {
    @SuppressWarnings("unused")
    public static Constructor<SuspendedRiskAssessment, SuspendedRiskAssessmentEntry> constructor
            = new Constructor<SuspendedRiskAssessment, SuspendedRiskAssessmentEntry>() {
        @Override
        public SuspendedRiskAssessmentEntry of(SuspendedRiskAssessment suspendedRiskAssessment, String id) {
            return new SuspendedRiskAssessmentEntry(suspendedRiskAssessment, id);
        }
    };

    public SuspendedRiskAssessmentEntry(SuspendedRiskAssessment entity, String id) {
        super(entity, id);
    }

    @Deprecated
    protected SuspendedRiskAssessmentEntry() {
    }

}
