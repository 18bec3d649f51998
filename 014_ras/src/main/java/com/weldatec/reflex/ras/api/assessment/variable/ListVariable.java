/*
 * Models a list-valued assessment variable: a prototype variable, list size constraints, and an
 * optional list of element variables that is copied on construction and handed out only as an
 * unmodifiable view. Setting the default-assignment marker reaches down to the prototype and every
 * element. Declarative statements are gathered from the elements and merged in. The list counts as
 * set only when it is non-empty and each element is either set or optional.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.ListVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.ListVariableTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListVariable extends AbstractAssessmentVariable implements ListVariableTemplate {

    private final AssessmentVariable prototype;
    private final ListVariableConstraints constraints;
    private final List<AssessmentVariable> value;

    public ListVariable(AssessmentVariableId id, Scope scope, AssessmentVariable prototype,
                        ListVariableConstraints constraints, List<AssessmentVariable> value, Collection<Message> messages) {
        super(id, scope, messages);
        this.prototype = Objects.requireNonNull(prototype, "Prototype variable must not be null");
        this.constraints = Objects.requireNonNull(constraints, "Constraints must not be null");
        // A null value is kept as null so getValue can report it as absent rather than as an empty
        // list. Copying means later changes to the caller's list do not reach this variable.
        this.value = value == null ? null : new ArrayList<>(value);
    }


    @Override
    public AssessmentVariable getPrototype() {
        return prototype;
    }

    public ListVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public ListVariableInstance createInstance(List<? extends AssessmentVariableInstance<?>> variables) {
        return AssessmentVariableInstanceFactory.createListVariableInstance(this.getVariableId(), this.getScope(), variables);
    }

    @Override
    public void setAssignedToDefault(String assignedToDefault) {
        // Sets the marker on this variable, then on the prototype and on each element. The
        // prototype and all elements must be AbstractAssessmentVariable instances, or the casts
        // throw ClassCastException.
        super.setAssignedToDefault(assignedToDefault);
        ((AbstractAssessmentVariable) prototype).setAssignedToDefault(assignedToDefault);
        if (value != null) {
            for (AssessmentVariable element : value) {
                ((AbstractAssessmentVariable) element).setAssignedToDefault(assignedToDefault);
            }
        }
    }

    @Override
    public Set<String> getDeclarativeStatements() {
        // The result joins this variable's own statements with those of each element; the HashSet
        // drops duplicates and keeps no order.
        Set<String> resultSet = new HashSet<>(super.getDeclarativeStatements());
        if (value != null) {
            for (AssessmentVariable valueVariable : value) {
                resultSet.addAll(valueVariable.getDeclarativeStatements());
            }
        }
        return resultSet;
    }

    @Override
    public void setDeclarativeStatements(Collection<String> declarativeStatements) {
        // Adds to the existing statements instead of replacing them, and folds in the elements'
        // statements while doing so. A null argument throws NullPointerException.
        super.setDeclarativeStatements(Stream.concat(getDeclarativeStatements().stream(), declarativeStatements.stream()).collect(Collectors.toSet()));
    }

    @Override
    public Optional<List<AssessmentVariable>> getValue() {
        return Optional.ofNullable(value).map(Collections::unmodifiableList);
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    public List<AssessmentVariable> getElements() {
        // Returns an empty list both for a null value and for an empty one, so callers cannot tell
        // those two cases apart here.
        return getValue().orElseGet(Collections::emptyList);
    }

    @Override
    public boolean isValueSet() {
        // Example: elements [set, unset but optional] give true, while an empty list or a null
        // value gives false.
        return getValue().map(variables -> !variables.isEmpty() && variables.stream()
                .allMatch(variable -> variable.isValueSet() || variable.isOptional())).orElse(false);
    }

}
