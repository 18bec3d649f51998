package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Contraints/ConstraintValues for a {@link ListVariable}.
 * 
 */
public interface ListVariableConstraints {
    
    /**
     * Get the minimum size.
     * 
     * @return The minimum size of the list.
     */
    Optional<BigDecimal> getMinSize();
    
    /**
     * Set the new minimum size.
     * 
     * @param minSize The new min size
     */
    void setMinSize(NumberValue minSize);
    
    /**
     * Gets the minimum size violation message.
     * 
     * @return A (translated) error message.
     */
    Optional<String> getMinSizeViolationMessage();
    
    /**
     * Get the maximum size of the list.
     * 
     * @return The maximum size
     */
    Optional<BigDecimal> getMaxSize();
    
    /**
     * Sets the new maximum size.
     * 
     * @param maxSize The new max size.
     */
    void setMaxSize(NumberValue maxSize);
    
    /**
     * Gets the maximum size violation message.
     * 
     * @return A (translated) error message.
     */
    Optional<String> getMaxSizeViolationMessage();

}
