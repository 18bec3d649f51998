package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;

import java.util.List;

/**
 * Variable for product search. (Re)calculates the factor search.
 * 
 */
public interface AssessmentFactorSearchVariable extends Variable<List<AssessmentFactorReference>>, VariableGraphContext {

    /**
     * If true no matrix line for the
     * {@link Variable#getAssessmentFactor()} is added.
     * 
     * @see AssessmentFactorReference
     * 
     * @return true/false
     */
    boolean isSkipAddingAnswerAsFactor();

    /**
     * Gets the constraints for this variable.
     * 
     * @return The constraints
     */
    AssessmentFactorSearchVariableConstraints getConstraints();

    /**
     * Sets the constraints for this variable.
     * 
     * @param constraints
     *            The constraints
     */
    void setConstraints(AssessmentFactorSearchVariableConstraints constraints);
}
