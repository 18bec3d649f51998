/*
 * Optional rules for a string variable's value: a regular expression, a minimum length and a
 * maximum length. Each rule has its own optional violation message. NO_CONSTRAINTS leaves all of
 * them empty.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.math.BigDecimal;
import java.util.Optional;

public interface StringVariableConstraints {

    /**
     * Shared instance with all six getters returning empty, for string variables that have no
     * rules.
     */
    StringVariableConstraints NO_CONSTRAINTS = new StringVariableConstraints() {
        @Override public Optional<String> getRegularExpression() {
            return Optional.empty();
        }

        @Override public Optional<String> getRegexViolationMessage() {
            return Optional.empty();
        }

        @Override public Optional<BigDecimal> getMinLength() {
            return Optional.empty();
        }

        @Override public Optional<String> getMinLengthViolationMessage() {
            return Optional.empty();
        }

        @Override public Optional<BigDecimal> getMaxLength() {
            return Optional.empty();
        }

        @Override public Optional<String> getMaxLengthViolationMessage() {
            return Optional.empty();
        }
    };


    Optional<String> getRegularExpression();

    Optional<String> getRegexViolationMessage();

    /**
     * Lengths are typed as BigDecimal, so callers comparing them against a string length have to
     * convert.
     */
    Optional<BigDecimal> getMinLength();

    Optional<String> getMinLengthViolationMessage();

    Optional<BigDecimal> getMaxLength();

    Optional<String> getMaxLengthViolationMessage();

}
