/*
 * Adapts a number variable's minimum and maximum bounds, each with its violation message, to the
 * API constraints interface. It keeps the engine variable itself and reads its constraints on each
 * call, so nothing is snapshotted at conversion time. Each getter returns empty when the variable
 * has no constraints object; otherwise it converts the engine's optional into a
 * java.util.Optional.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Holds constraints for {@link NumberVariable}.
 */
public class NumberVariableConstraintsImpl implements NumberVariableConstraints {

    private final com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable variable;

    /**
     * The variable is not checked for null here, so a null one fails only when a getter is first
     * called.
     */
    public NumberVariableConstraintsImpl(com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable variable) {
        this.variable = variable;
    }

    @Override
    public Optional<BigDecimal> getMinimumValue() {
        // Null constraints mean there is no bound at all, not an error.
        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        return this.variable.getConstraints()
                            .getMinimumValue()
                            .toJavaUtil();
    }

    @Override
    public Optional<String> getMinimumValueViolationMessage() {
        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        return this.variable.getConstraints()
                            .getMinimumValueViolationMessage()
                            .toJavaUtil();
    }

    @Override
    public Optional<BigDecimal> getMaximumValue() {
        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        return this.variable.getConstraints()
                            .getMaximumValue()
                            .toJavaUtil();
    }

    @Override
    public Optional<String> getMaximumValueViolationMessage() {
        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        return this.variable.getConstraints()
                            .getMaximumValueViolationMessage()
                            .toJavaUtil();
    }
}
