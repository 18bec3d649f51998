/*
 * Optional minimum and maximum list sizes, each with an optional message for when it is violated;
 * NO_CONSTRAINTS reports none of them.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.math.BigDecimal;
import java.util.Optional;

public interface ListVariableConstraints {

    /**
     * Shared instance whose getters all return empty. It serves as a non-null default, since
     * ListVariable's constructor rejects null constraints.
     */
    ListVariableConstraints NO_CONSTRAINTS = new ListVariableConstraints() {
        @Override public Optional<BigDecimal> getMinSize() {
            return Optional.empty();
        }

        @Override public Optional<String> getMinSizeViolationMessage() {
            return Optional.empty();
        }

        @Override public Optional<BigDecimal> getMaxSize() {
            return Optional.empty();
        }

        @Override public Optional<String> getMaxSizeViolationMessage() {
            return Optional.empty();
        }
    };


    Optional<BigDecimal> getMinSize();

    Optional<String> getMinSizeViolationMessage();

    Optional<BigDecimal> getMaxSize();

    Optional<String> getMaxSizeViolationMessage();
    
}
