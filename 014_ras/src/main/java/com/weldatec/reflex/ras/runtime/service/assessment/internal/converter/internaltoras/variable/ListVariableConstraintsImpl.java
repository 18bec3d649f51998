/*
 * Holds optional minimum and maximum list sizes as an immutable value, each paired with the
 * message to show when it is violated, and filled through the nested Builder. The converter fills
 * a Builder from the engine's constraints and calls build. The getters wrap each field in an
 * Optional, so a bound never set reads as empty. Because the Builder only sets a size together
 * with its message and rejects null for both, a present size always comes with a present message.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.ListVariableConstraints;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

/**
 * Implements {@link ListVariableConstraints}.
 */
public class ListVariableConstraintsImpl implements ListVariableConstraints {

    private final BigDecimal minSize;
    private final String minSizeViolationMessage;

    private final BigDecimal maxSize;
    private final String maxSizeViolationMessage;

    /**
     * Creates a new Builder for list variable constraints.
     *
     * @return new Builder instance
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Copies the builder's current fields, so later calls on the same Builder do not change an
     * instance already built.
     */
    private ListVariableConstraintsImpl(Builder builder) {
        this.minSize = builder.minSize;
        this.minSizeViolationMessage = builder.minSizeViolationMessage;
        this.maxSize = builder.maxSize;
        this.maxSizeViolationMessage = builder.maxSizeViolationMessage;
    }

    @Override
    public Optional<BigDecimal> getMinSize() {
        return Optional.ofNullable(minSize);
    }

    @Override
    public Optional<String> getMinSizeViolationMessage() {
        return Optional.ofNullable(minSizeViolationMessage);
    }

    @Override
    public Optional<BigDecimal> getMaxSize() {
        return Optional.ofNullable(maxSize);
    }

    @Override
    public Optional<String> getMaxSizeViolationMessage() {
        return Optional.ofNullable(maxSizeViolationMessage);
    }

    public static class Builder {

        private BigDecimal minSize = null;
        private String minSizeViolationMessage = null;
        private BigDecimal maxSize = null;
        private String maxSizeViolationMessage = null;

        /**
         * Sets the bound and its message together and throws NullPointerException if either is
         * null; calling it again replaces the earlier pair. Nothing checks the minimum against the
         * maximum.
         */
        public Builder withMinSize(BigDecimal minSize, String violationMessage) {
            this.minSize = Objects.requireNonNull(minSize, "Minimal size must not be null.");
            this.minSizeViolationMessage = Objects
                    .requireNonNull(violationMessage, "minSize violation message must not be null.");
            return this;
        }

        public Builder withMaxSize(BigDecimal maxSize, String violationMessage) {
            this.maxSize = Objects.requireNonNull(maxSize, "Maximal size must not be null.");
            this.maxSizeViolationMessage = Objects
                    .requireNonNull(violationMessage, "maxSize violation message must not be null.");
            return this;
        }

        /**
         * May be called with nothing set, which gives constraints whose getters all return empty.
         */
        public ListVariableConstraintsImpl build() {
            return new ListVariableConstraintsImpl(this);
        }
    }
}
