package com.weldatec.reflex.ras.internalapi.assessment.context;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;

/**
 * Wrapper for the assessment factor context, as the assessment factor group rule also requires to set variables in flex
 * rules.
 * 
 * This means that these variables need to belong to the "assessment factor group", instead of the assessment factor,
 * which means that we need to wrap them here.
 */
public interface AssessmentFactorGroupContext extends VariableGraphNode, VariableGraphContext {
    /**
     * Variables set by flex rules belong to this group context, not to the assessment factor, so
     * the group needs its own node and graph context.
     */
    String getName();

    AssessmentFactor getAssessmentFactor();

    TypeOfRiskCovered getTorc();

    /**
     * Reports whether a flow block is present for this group.
     */
    boolean hasFlowBlock();
}
