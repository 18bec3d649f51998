package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.Require;

import java.util.Deque;

/**
 * Common interface for all {@link Variable} constraints/constraint values.
 * 
 */
public interface AssessmentVariableConstraints {

    /**
     * The variable to which the constraints belong.
     * 
     * @return The variable
     */
    Require getVariable();

    /**
     * The context name deque.
     * 
     * @return A context name deque
     */
    Deque<String> getContext();
}
