package com.weldatec.reflex.ras.internalapi.assessment.variable;

/**
 * Variable holding a Boolean value, with separate display labels for the true and false states.
 */
public interface BooleanVariable extends Variable<Boolean> {

    /**
     * Gets the available label for this boolean variable if true.
     */
    String getTrueLabel();

    /**
     * Gets the available label for this boolean variable if false.
     */
    String getFalseLabel();

}
