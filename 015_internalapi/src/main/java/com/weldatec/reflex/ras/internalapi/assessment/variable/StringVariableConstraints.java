package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.BigDecimal;

/**
 * Contraints/ConstraintValues for an {@link StringVariable}.
 * 
 */
public interface StringVariableConstraints extends AssessmentVariableConstraints {
    
    /**
     * @return The regular expression the string must match.
     */
    Optional<String> getRegularExpression();
    
    /**
     * Sets the new regular expression constraint.
     * 
     * @param regularExpression The new pattern.
     */
    void setRegularExpression(String regularExpression);
    
    /**
     * @return The (translated) error message for the regular expression.
     */
    Optional<String> getRegexViolationMessage();

    /**
     * @return The minimum length of the string value.
     */
    Optional<BigDecimal> getMinLength();
    
    /**
     * Sets the new minimum allowed length of the string value.
     * 
     * @param minLength The new minimum length
     */
    void setMinLength(NumberValue minLength);
    
    /**
     * @return The (translated) minimum length violation message.
     */
    Optional<String> getMinLengthViolationMessage();


    /**
     * @return the maximum length of the string value.
     */
    Optional<BigDecimal> getMaxLength();
    
    /**
     * Sets the new maximum allowed length of the string value
     * 
     * @param maxLength The new maximum length.
     */
    void setMaxLength(NumberValue maxLength);
    
    /**
     * @return The (translated) message for the maximum length constraint.
     */
    Optional<String> getMaxLengthViolationMessage();

}
