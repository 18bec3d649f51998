/*
 * Optional minimum and maximum numeric values, each paired with an optional message for when it is
 * violated.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.math.BigDecimal;
import java.util.Optional;

public interface NumberVariableConstraints {

    /**
     * Shared instance with every bound and message empty, used as a non-null value for variables
     * with no limits.
     */
    NumberVariableConstraints NO_CONSTRAINTS = new NumberVariableConstraints() {

        @Override
        public Optional<BigDecimal> getMinimumValue() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMinimumValueViolationMessage() {
            return Optional.empty();
        }

        @Override
        public Optional<BigDecimal> getMaximumValue() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMaximumValueViolationMessage() {
            return Optional.empty();
        }

    };


    Optional<BigDecimal> getMinimumValue();

    Optional<String> getMinimumValueViolationMessage();

    Optional<BigDecimal> getMaximumValue();

    Optional<String> getMaximumValueViolationMessage();

}
