/*
 * Describes a variable whose value is a list of references to assessment factors, together with
 * count constraints, the ids of variables it requires and an optional next unused factor. The
 * constructor copies the incoming lists, so later changes by the caller do not reach this object.
 * Getters hand out unmodifiable views or empty results instead of nulls. The variable is never
 * calculated, and createInstance delegates to the instance factory using this variable's id and
 * scope.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorSearchVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.runtime.api.variable.template.SearchVariableTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AssessmentFactorSearchVariable extends AbstractAssessmentVariable implements SearchVariableTemplate {

    private final Collection<AssessmentVariableId> requiredVariables;
    private final AssessmentFactorSearchVariableConstraints constraints;
    private final String nextUnusedFactor;
    private final List<AssessmentFactorReference> value;

    private final boolean exposesNextUnusedFactor;

    public AssessmentFactorSearchVariable(final AssessmentVariableId id, final Scope scope,
            final Collection<AssessmentVariableId> requiredVariables, final AssessmentFactorSearchVariableConstraints constraints,
            final List<AssessmentFactorReference> value, final Collection<Message> messages, final boolean exposesNextUnusedFactor, final String nextUnusedFactor) {
        super(id, scope, messages);
        // Constraints must be non-null; a caller without constraints can pass the NO_CONSTRAINTS
        // constant instead.
        Objects.requireNonNull(constraints);

        // An empty list is stored as null, so getValue and isValueSet treat an empty selection the
        // same as no selection.
        this.value = (value == null || value.isEmpty()) ? null : new ArrayList<>(value);
        this.constraints = constraints;
        // Null stays null here; getRequiredVariables turns it into an empty list on read.
        this.requiredVariables = (requiredVariables == null) ? null : new ArrayList<>(requiredVariables);
        this.exposesNextUnusedFactor = exposesNextUnusedFactor;
        this.nextUnusedFactor = nextUnusedFactor;
    }

    public Collection<AssessmentVariableId> getRequiredVariables() {
        return (requiredVariables == null) ? Collections.emptyList() : Collections.unmodifiableCollection(requiredVariables);
    }

    @Override
    public AssessmentFactorSearchVariableInstance createInstance(final AssessmentFactorReference... factorReferences) {
        return AssessmentVariableInstanceFactory.createAssessmentFactorSearchVariableInstance(getVariableId(), getScope(), factorReferences);
    }

    public Optional<String> getNextUnusedFactor() {
        return Optional.ofNullable(nextUnusedFactor);
    }

    @Override
    public Optional<List<AssessmentFactorReference>> getValue() {
        // The unmodifiable view keeps callers from changing the stored copy.
        return Optional.ofNullable(value).map(Collections::unmodifiableList);
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    public boolean getExposesNextUnusedFactor() {
        return exposesNextUnusedFactor;
    }

    public AssessmentFactorSearchVariableConstraints getConstraints() {
        return constraints;
    }
}
