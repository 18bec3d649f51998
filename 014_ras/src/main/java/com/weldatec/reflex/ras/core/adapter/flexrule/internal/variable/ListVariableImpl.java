/*
 * Adapts an internal list variable whose elements are themselves variables. On reading, the
 * elements and the prototype are wrapped through InternalVariableMapper, and on writing they are
 * unwrapped to their delegates, so each element keeps its own type-specific wrapper. Constraints
 * and the answer count pass through unchanged.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.internal.InternalApiWrapper;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.List;
import java.util.stream.Collectors;

public class ListVariableImpl extends VariableImpl<ListVariable, List<Variable<?>>, List<com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>>> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.ListVariable {
    public ListVariableImpl(ListVariable delegate) {
        super(delegate);
    }

    @Override
    public List<com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> getValue() {
        // Each call wraps every element anew; a null element stays null in the result.
        return delegate.getValue().stream().map(InternalVariableMapper::createFromInternal).collect(Collectors.toList());
    }

    @Override
    public void setValue(List<com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> value) {
        if (value != null) {
            // A null list leaves the delegate's value unchanged. Each element must implement
            // InternalApiWrapper, otherwise the cast throws ClassCastException.
            delegate.setValue(value.stream().map(variable -> (Variable<?>) ((InternalApiWrapper) variable).getDelegate()).collect(Collectors.toList()));
        }
    }

    @Override
    public com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?> getPrototype() {
        // If the delegate has no prototype, the result is null.
        return InternalVariableMapper.createFromInternal(delegate.getPrototype());
    }

    @Override
    public int getNumberOfAnswers() {
        return delegate.getNumberOfAnswers();
    }

    @Override
    public ListVariableConstraints getConstraints() {
        return delegate.getConstraints();
    }

    @Override
    public void setConstraints(ListVariableConstraints constraints) {
        delegate.setConstraints(constraints);
    }
}
