package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;

/**
 * Contraints/ConstraintValues for an {@link MultipleSelectionVariable}.
 * 
 */
public interface MultiSelectionVariableConstraints extends AssessmentVariableConstraints {
    
    /**
     * @return The value that is selected exclusively and
     * cannot be part of a set of selected values with any other options.
     */
    Optional<String> getExclusiveOption();
    
    /**
     * Sets the value that is selected exclusively and
     * cannot be part of a set of selected values with any other options.
     */
    void setExclusiveOption(String exclusiveOption);
    
    /**
     * @return The (translated) error message for the exclusive value.
     */
    Optional<String> getExclusiveOptionViolationMessage();

}
