/*
 * Declares an optional earliest and latest date allowed for a date variable, each with an optional
 * message shown when it is violated, plus a constant in which every part is empty.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.time.ZonedDateTime;
import java.util.Optional;

public interface DateVariableConstraints {

    /**
     * Represents a {@link DateVariableConstraints} that does not have any constraints. This can by used instead of {@code null} values.
     */
    DateVariableConstraints NO_CONSTRAINTS = new DateVariableConstraints() {

        @Override
        public Optional<ZonedDateTime> getMinimumValue() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMinimumValueViolationMessage() {
            return Optional.empty();
        }

        @Override
        public Optional<ZonedDateTime> getMaximumValue() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getMaximumValueViolationMessage() {
            return Optional.empty();
        }
    };

    /**
     * Empty means the date has no lower bound.
     */
    Optional<ZonedDateTime> getMinimumValue();

    Optional<String> getMinimumValueViolationMessage();

    Optional<ZonedDateTime> getMaximumValue();

    Optional<String> getMaximumValueViolationMessage();
}
