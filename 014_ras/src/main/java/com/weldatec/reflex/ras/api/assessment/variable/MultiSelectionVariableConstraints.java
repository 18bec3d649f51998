/*
 * An optional option that must be chosen alone, plus an optional message for when that rule is
 * broken; NO_CONSTRAINTS has neither.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import java.util.Optional;

public interface MultiSelectionVariableConstraints {

    MultiSelectionVariableConstraints NO_CONSTRAINTS = new MultiSelectionVariableConstraints() {
        @Override public Optional<SelectionOption> getExclusiveOption() {
            return Optional.empty();
        }

        @Override public Optional<String> getExclusiveOptionViolationMessage() {
            return Optional.empty();
        }
    };


    Optional<SelectionOption> getExclusiveOption();

    Optional<String> getExclusiveOptionViolationMessage();

}
