/*
 * Holds optional string constraints as an immutable value: a regular expression, a minimum length
 * and a maximum length, each paired with its violation message and filled through the nested
 * Builder. StringVariableConverter creates a Builder, adds each constraint the engine reports and
 * calls build. The getters wrap the fields in Optional, so a constraint never set reads as empty.
 * Since the Builder sets each value together with its message and rejects null for both, a present
 * constraint always has a present message.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.StringVariableConstraints;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

/**
 * Implements {@link StringVariableConstraints}.
 */
public class StringVariableConstraintsImpl implements StringVariableConstraints {

    private final String regex;
    private final String regexViolationMessage;

    private final BigDecimal minLength;
    private final String minLengthViolationMessage;

    private final BigDecimal maxLength;
    private final String maxLengthViolationMessage;

    /**
     * Creates a new Builder for string variable constraints.
     *
     * @return new Builder instance
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Copies the Builder's fields at build time, so changing the Builder afterwards leaves
     * instances already built as they were.
     */
    private StringVariableConstraintsImpl(Builder builder) {
        this.regex = builder.regex;
        this.regexViolationMessage = builder.regexViolationMessage;
        this.minLength = builder.minLength;
        this.minLengthViolationMessage = builder.minLengthViolationMessage;
        this.maxLength = builder.maxLength;
        this.maxLengthViolationMessage = builder.maxLengthViolationMessage;
    }

    @Override
    public Optional<String> getRegularExpression() {
        return Optional.ofNullable(regex);
    }

    @Override
    public Optional<String> getRegexViolationMessage() {
        return Optional.ofNullable(regexViolationMessage);
    }

    @Override
    public Optional<BigDecimal> getMinLength() {
        return Optional.ofNullable(minLength);
    }

    @Override
    public Optional<String> getMinLengthViolationMessage() {
        return Optional.ofNullable(minLengthViolationMessage);
    }

    @Override
    public Optional<BigDecimal> getMaxLength() {
        return Optional.ofNullable(maxLength);
    }

    @Override
    public Optional<String> getMaxLengthViolationMessage() {
        return Optional.ofNullable(maxLengthViolationMessage);
    }

    /**
     * The Builder is mutable and can be reused; each build takes the values set so far.
     */
    public static class Builder {

        private String regex = null;
        private String regexViolationMessage = null;
        private BigDecimal minLength = null;
        private String minLengthViolationMessage = null;
        private BigDecimal maxLength = null;
        private String maxLengthViolationMessage = null;

        /**
         * Stores the pattern text as given, without compiling or checking it. Null for the pattern
         * or the message throws NullPointerException, and a second call replaces the first pair.
         */
        public Builder withRegex(String regex, String violationMessage) {
            this.regex = Objects.requireNonNull(regex, "Regular expression must not be null.");
            this.regexViolationMessage = Objects
                    .requireNonNull(violationMessage, "regex violation message must not be null.");
            return this;
        }

        /**
         * Lengths are BigDecimal and are not checked for sign or against each other, so a minimum
         * above the maximum is accepted.
         */
        public Builder withMinLength(BigDecimal minLength, String violationMessage) {
            this.minLength = Objects.requireNonNull(minLength, "Minimal length must not be null.");
            this.minLengthViolationMessage = Objects
                    .requireNonNull(violationMessage, "minLength violation message must not be null.");
            return this;
        }

        public Builder withMaxLength(BigDecimal maxLength, String violationMessage) {
            this.maxLength = Objects.requireNonNull(maxLength, "Maximal length must not be null.");
            this.maxLengthViolationMessage = Objects
                    .requireNonNull(violationMessage, "maxLength violation message must not be null.");
            return this;
        }

        /**
         * With no constraint added, this yields an instance whose six getters all return empty.
         */
        public StringVariableConstraintsImpl build() {
            return new StringVariableConstraintsImpl(this);
        }
    }

}
