/*
 * Models a structured variable whose value is a fixed list of member variables, copied on
 * construction. Completeness is passed in as a flag rather than computed from the members. The
 * default-assignment marker spreads to every member. Members are exposed only through read-only
 * views.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StructVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.StructVariableTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class StructVariable extends AbstractAssessmentVariable implements StructVariableTemplate {

    private final List<AssessmentVariable> members;

    private final boolean complete;

    public StructVariable(AssessmentVariableId id, Scope scope, boolean complete, List<AssessmentVariable> value,
                          Collection<Message> messages) {
        super(id, scope, messages);
        // A null value throws NullPointerException here, so members is always a list once
        // construction succeeds.
        this.members = new ArrayList<>(value);
        // isValueSet returns this flag as given and does not inspect the members.
        this.complete = complete;
    }

    @Override
    public List<AssessmentVariable> getMembers() {
        return members == null ? Collections.emptyList() : Collections.unmodifiableList(members);
    }

    @Override
    public StructVariableInstance createInstance(Map<String, ? extends AssessmentVariableInstance<?>> members) {
        return AssessmentVariableInstanceFactory.createStructVariableInstance(this.getVariableId(), this.getScope(), members);
    }

    /**
     * Marks this variable and then each member. Every member must be an
     * AbstractAssessmentVariable, or the cast throws ClassCastException.
     */
    @Override public void setAssignedToDefault(String assignedToDefault) {
        super.setAssignedToDefault(assignedToDefault);
        if (members != null) {
            for (AssessmentVariable member : members) {
                ((AbstractAssessmentVariable)member).setAssignedToDefault(assignedToDefault);
            }
        }
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    @Override public Optional<List<AssessmentVariable>> getValue() {
        // Because the constructor always stores a list, this Optional is present whenever
        // construction succeeded.
        return Optional.ofNullable(members).map(Collections::unmodifiableList);
    }

    @Override
    public boolean isValueSet() {
        return complete;
    }

}
