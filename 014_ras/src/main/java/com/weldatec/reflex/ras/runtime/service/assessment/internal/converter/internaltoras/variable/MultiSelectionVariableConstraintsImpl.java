/*
 * Exposes a multiple selection variable's exclusive option and its violation message to the API.
 * It reads the engine variable's constraints on every call instead of copying them, so it reflects
 * the variable's state at call time, and null constraints give empty results.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;

import java.util.Optional;

public class MultiSelectionVariableConstraintsImpl implements MultiSelectionVariableConstraints {

    private final MultipleSelectionVariable variable;

    public MultiSelectionVariableConstraintsImpl(MultipleSelectionVariable multipleSelectionVariable) {
        this.variable = multipleSelectionVariable;
    }

    @Override
    public Optional<SelectionOption> getExclusiveOption() {

        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        // The option string is passed as both arguments of SelectionOption, and the engine's
        // optional is converted to a java.util.Optional.
        return this.variable.getConstraints()
                            .getExclusiveOption()
                            .transform(option -> new SelectionOption(option, option))
                            .toJavaUtil();
    }

    @Override
    public Optional<String> getExclusiveOptionViolationMessage() {
        if (this.variable.getConstraints() == null) {
            return Optional.empty();
        }

        return this.variable.getConstraints().getExclusiveOptionViolationMessage().toJavaUtil();
    }
}
