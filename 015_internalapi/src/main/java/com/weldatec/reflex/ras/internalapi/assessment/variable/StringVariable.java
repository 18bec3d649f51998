package com.weldatec.reflex.ras.internalapi.assessment.variable;

/**
 * Variable for string values.
 * 
 */
public interface StringVariable extends Variable<String> {

    /**
     * Gets the constraints for this variable.
     * 
     * @return The constraints
     */
    StringVariableConstraints getConstraints();

    /**
     * Sets the constraints for this variable.
     * 
     * @param constraints
     *            The constraints
     */
    void setConstraints(StringVariableConstraints constraints);

}
