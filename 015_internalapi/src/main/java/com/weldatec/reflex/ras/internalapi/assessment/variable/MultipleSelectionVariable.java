package com.weldatec.reflex.ras.internalapi.assessment.variable;

import java.util.Set;

/**
 * Variable which holds a value that is allowed to have 0..n selections in all
 * modes (BO, masks, customer). Note that there is a special constraint that
 * options may be exclusive (auto-deselect other options).
 * 
 */
public interface MultipleSelectionVariable extends SelectionVariable<Set<String>> {
    
    /**
     * Gets the constraints for this variable.
     * 
     * @return The constraints
     */
    MultiSelectionVariableConstraints getConstraints();

    /**
     * Sets the constraints for this variable.
     * 
     * @param constraints
     *            The constraints
     */
    void setConstraints(MultiSelectionVariableConstraints constraints);
}
