/*
 * Holds immutable minimum and maximum date bounds and their violation messages. The constructor
 * accepts null for any of the four, so a bound may be present without a message or the other way
 * round, and each getter reports a null as an empty Optional.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.DateVariableConstraints;

import java.time.ZonedDateTime;
import java.util.Optional;

public class DateVariableConstraintsImpl implements DateVariableConstraints {

    private final ZonedDateTime minimumValue;
    private final ZonedDateTime maximumValue;
    private final String minimumValueViolationMessage;
    private final String maximumValueViolationMessage;

    public DateVariableConstraintsImpl(ZonedDateTime minimumValue, ZonedDateTime maximumValue,
                                       String minimumValueViolationMessage, String maximumValueViolationMessage) {
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.minimumValueViolationMessage = minimumValueViolationMessage;
        this.maximumValueViolationMessage = maximumValueViolationMessage;
    }

    @Override
    public Optional<ZonedDateTime> getMinimumValue() {
        return Optional.ofNullable(minimumValue);
    }

    @Override
    public Optional<String> getMinimumValueViolationMessage() {
        return Optional.ofNullable(minimumValueViolationMessage);
    }

    @Override
    public Optional<ZonedDateTime> getMaximumValue() {
        return Optional.ofNullable(maximumValue);
    }

    @Override
    public Optional<String> getMaximumValueViolationMessage() {
        return Optional.ofNullable(maximumValueViolationMessage);
    }
}
