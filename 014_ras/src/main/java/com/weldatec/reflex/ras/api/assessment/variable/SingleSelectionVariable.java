/*
 * Models a variable whose value is at most one option from a fixed, ordered option list. It also
 * carries a required selection type string and a calculated flag. A null value means nothing is
 * selected, and getValue reports that case as empty.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.SingleSelectionVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.SingleSelectionVariableTemplate;

import java.util.Collection;
import java.util.Optional;

public class SingleSelectionVariable extends AbstractAssessmentVariable implements SelectionVariable, SingleSelectionVariableTemplate {

    private final String selectionType;

    private final ImmutableCollection<SelectionOption> optionIds;

    private final SelectionOption value;

    private final boolean isCalculated;

    public SingleSelectionVariable(AssessmentVariableId id, Scope scope, String selectionType,
            SelectionOption value, Collection<Message> messages, boolean isCalculated, SelectionOption... optionIds) {
        super(id, scope, messages);
        // Copies the varargs options into an immutable list. This throws NullPointerException if
        // the array or any option in it is null.
        this.optionIds = ImmutableList.copyOf(optionIds);
        // Only null is rejected here, so an empty string is accepted.
        this.selectionType = Preconditions.checkNotNull(selectionType, "selectionType must not be empty");
        // The stored option is not checked against optionIds here.
        this.value = value;
        this.isCalculated = isCalculated;
    }

    @Override
    public Collection<SelectionOption> getOptionIds() {
        return optionIds;
    }

    @Override
    public String getSelectionType() {
        return selectionType;
    }

    @Override
    public SingleSelectionVariableInstance createInstance(SelectionOption selectedOption) {
        // Builds an instance from this variable's id and scope plus the chosen option, which may
        // differ from the stored value.
        return AssessmentVariableInstanceFactory.createSingleSelectionVariable(this.getVariableId(), this.getScope(),
                selectedOption);
    }

    @Override
    public boolean isCalculated() {
        return isCalculated;
    }

    @Override
    public Optional<SelectionOption> getValue() {
        return Optional.ofNullable(value);
    }

}
