/*
 * Models a variable whose value is a set of options picked from a fixed, ordered option list. It
 * also carries a selection type string, exclusive-option constraints and a calculated flag. The
 * value set keeps insertion order. Both a missing selection and an empty one are stored as null,
 * so they look alike to callers.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.MultipleSelectionVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.MultiSelectionVariableTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public class MultiSelectionVariable extends AbstractAssessmentVariable implements SelectionVariable, MultiSelectionVariableTemplate {

    private final String selectionType;

    private final ImmutableList<SelectionOption> optionIds;

    private final MultiSelectionVariableConstraints constraints;

    private final Set<SelectionOption> value;

    private final boolean calculated;

    public MultiSelectionVariable(AssessmentVariableId id, Scope scope, String selectionType,
            Collection<SelectionOption> value, MultiSelectionVariableConstraints constraints, Collection<Message> messages,
            boolean calculated, SelectionOption... optionIds) {
        super(id, scope, messages);
        // ImmutableList.copyOf throws NullPointerException if any option is null. The selection
        // type and constraints are stored without a null check.
        this.optionIds = ImmutableList.copyOf(optionIds);
        this.selectionType = selectionType;
        this.constraints = constraints;
        this.calculated = calculated;
        // Example: the value [a, b, a] is stored as the ordered set {a, b}, and both an empty
        // collection and null become null.
        this.value = value == null || value.isEmpty() ? null : Sets.newLinkedHashSet(value);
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
    public MultipleSelectionVariableInstance createInstance(SelectionOption... selectedOptions) {
        // Builds an instance from this variable's id and scope plus the options given.
        return AssessmentVariableInstanceFactory.createMultipleSelectionVariable(this.getVariableId(), this.getScope(),
                selectedOptions);
    }

    public MultiSelectionVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public boolean isCalculated() {
        return calculated;
    }

    @Override
    public Optional<Set<SelectionOption>> getValue() {
        // Hands out a read-only view, so callers cannot change the stored selection.
        return Optional.ofNullable(value).map(Collections::unmodifiableSet);
    }

}
