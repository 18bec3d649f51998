/*
 * Declares optional lower and upper bounds on how many factors a search variable may hold, each
 * paired with an optional message for when that bound is violated. It also supplies a constant in
 * which every part is empty.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.math.BigDecimal;
import java.util.Optional;

public interface AssessmentFactorSearchVariableConstraints {

    /**
     * Represents an {@link AssessmentFactorSearchVariableConstraints} that does not have any constraints. This can by used instead of {@code null} values.
     */
    AssessmentFactorSearchVariableConstraints NO_CONSTRAINTS = new AssessmentFactorSearchVariableConstraints() {

        @Override
        public Optional<BigDecimal> getMinimalFactorCount() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMinimalFactorCountViolationMessage() {
            return Optional.empty();
        }

        @Override
        public Optional<BigDecimal> getMaximalFactorCount() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMaximalFactorCountViolationMessage() {
            return Optional.empty();
        }
    };

    /**
     * Empty means no lower bound applies; the count is a BigDecimal rather than an integer.
     */
    Optional<BigDecimal> getMinimalFactorCount();

    Optional<String> getMinimalFactorCountViolationMessage();

    Optional<BigDecimal> getMaximalFactorCount();

    Optional<String> getMaximalFactorCountViolationMessage();

}
