/*
 * Holds immutable minimum and maximum factor-count constraints for assessment-factor search
 * variables, together with their violation messages, and is built only through Builder. Each
 * builder method sets a bound and its message together, so through the builder a bound is never
 * present without its message. Bounds never set come back as empty Optionals.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariableConstraints;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

public class AssessmentFactorSearchVariableConstraintsImpl implements AssessmentFactorSearchVariableConstraints {

    private final BigDecimal minNumberOfFactors;

    private final BigDecimal maxNumberOfFactors;

    private final String minNumberOfFactorsViolationMessage;

    private final String maxNumberOfFactorsViolationMessage;

    /**
     * Copies the builder's current values; calling the builder again afterwards does not change an
     * instance already built.
     */
    private AssessmentFactorSearchVariableConstraintsImpl(Builder builder) {
        this.minNumberOfFactors = builder.minFactorCount;
        this.maxNumberOfFactors = builder.maxFactorCount;
        this.minNumberOfFactorsViolationMessage = builder.minFactorCountViolationMessage;
        this.maxNumberOfFactorsViolationMessage = builder.maxFactorCountViolationMessage;
    }

    @Override
    public Optional<BigDecimal> getMinimalFactorCount() {
        return Optional.ofNullable(minNumberOfFactors);
    }

    @Override
    public Optional<String> getMinimalFactorCountViolationMessage() {
        return Optional.ofNullable(minNumberOfFactorsViolationMessage);
    }

    @Override
    public Optional<BigDecimal> getMaximalFactorCount() {
        return Optional.ofNullable(maxNumberOfFactors);
    }

    @Override
    public Optional<String> getMaximalFactorCountViolationMessage() {
        return Optional.ofNullable(maxNumberOfFactorsViolationMessage);
    }

    /**
     * Returns a new, empty Builder; calling build on it right away yields constraints whose four
     * getters all return empty.
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Each with-method rejects a null bound or message with NullPointerException. Calling it again
     * replaces the earlier pair. Nothing checks that the minimum is at most the maximum.
     */
    public static class Builder {

        private BigDecimal minFactorCount;
        private BigDecimal maxFactorCount;
        private String minFactorCountViolationMessage;
        private String maxFactorCountViolationMessage;

        public Builder withMinNumberOfFactors(BigDecimal minNumberOfFactors, String violationMessage) {
            Objects.requireNonNull(minNumberOfFactors);
            Objects.requireNonNull(violationMessage);
            this.minFactorCount = minNumberOfFactors;
            this.minFactorCountViolationMessage = violationMessage;
            return this;
        }

        public Builder withMaxNumberOfFactors(BigDecimal maxNumberOfFactors, String violationMessage) {
            Objects.requireNonNull(maxNumberOfFactors);
            Objects.requireNonNull(violationMessage);
            this.maxFactorCount = maxNumberOfFactors;
            this.maxFactorCountViolationMessage = violationMessage;
            return this;
        }

        public AssessmentFactorSearchVariableConstraints build() {
            return new AssessmentFactorSearchVariableConstraintsImpl(this);
        }

    }

}
