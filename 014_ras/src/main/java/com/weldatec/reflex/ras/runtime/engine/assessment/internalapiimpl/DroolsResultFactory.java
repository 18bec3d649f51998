/*
 * Creates assessment results in two modes: ordinary results, and default results whose type must
 * equal the default configured for the risk type in master data. setMasterData must be called
 * before createDefaultResult, since that method reads the descriptor from it.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult;
import com.weldatec.reflex.ras.internalapi.assessment.ResultFactory;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TypeOfRiskCoveredDescriptor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DroolsResultFactory implements ResultFactory {
    private KnowledgeBaseDescriptor masterdata;

    public AssessmentResult createResult(TypeOfRiskCovered torc, AssessmentFactor factor,
            String type) {
        // Passing false marks the result as not a default one, and no master data check is made
        // here.
        return new AssessmentResultImpl(torc, factor, type, false);
    }

    public AssessmentResult createDefaultResult(TypeOfRiskCovered torc,
            AssessmentFactor factor, String type) {
        TypeOfRiskCoveredDescriptor torcDescriptor = masterdata.getTypeOfRiskCovered(torc.getName());
        // Throws IllegalArgumentException when the requested type differs from the configured
        // default for this risk type's name.
        Preconditions.checkArgument(torcDescriptor.getDefaultResult().equals(type));
        return new AssessmentResultImpl(torc, factor, type, true);
    }

    public void setMasterData(KnowledgeBaseDescriptor masterdata) {
        this.masterdata = masterdata;
    }
}
