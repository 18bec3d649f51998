package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;

import java.util.List;

/**
 * Variable that contains a list of 0..n nested variables.
 * 
 */
public interface ListVariable extends Variable<List<Variable<?>>>, VariableGraphContext {
    
    /**
     * Gets the prototype for this list.
     * 
     * @return The prototype, which will be a new value replacing the values of the variables inside the list.
     */
    Variable<?> getPrototype();
    
    /**
     * Get the (current) number of answers.
     * 
     * @return The number of answers.
     */
    int getNumberOfAnswers();
    
    /**
     * Gets the constraints for this variable.
     * 
     * @return The constraints
     */
    ListVariableConstraints getConstraints();
    
    /**
     * Sets the constraints for this variable.
     * 
     * @param constraints The constraints
     */
    void setConstraints(ListVariableConstraints constraints);

}
