package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Contraints/ConstraintValues for an {@link AssessmentFactorSearchVariable}.
 * 
 */
public interface AssessmentFactorSearchVariableConstraints extends AssessmentVariableConstraints {
    
    /**
     * Sets the constraint with the minimum allowed number of factors used to
     * search for products.
     * 
     * @param minNumberOfFactors The new value
     */
    void setMinNumberOfFactors(NumberValue minNumberOfFactors);

    /**
     * @return The minimum allowed number of factors used to
     * search for products.
     */
    Optional<BigDecimal> getMinNumberOfFactors();
    
    /**
     * Sets the constraint with the maximum allowed number of factors used to
     * search for products.
     * 
     * @param maxNumberOfFactors The new value
     */
    void setMaxNumberOfFactors(NumberValue maxNumberOfFactors);

    /**
     * @return The maximum allowed number of factors used to search for products.
     */
    Optional<BigDecimal> getMaxNumberOfFactors();
    
    /**
     * @return The (translated) error message for the minimum number of factors.
     */
    Optional<String> getMinNumberOfFactorsViolationMessage();

    /**
     * @return The (translated) error message for the maximum number of factors.
     */
    Optional<String> getMaxNumberOfFactorsViolationMessage();
}
