/*
 * Identifies a variable by its name together with the context it belongs to. Equality and hash
 * code combine both parts, so the same name in two contexts gives two distinct keys.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Objects;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

/**
 * Represents the ID of a variable within a specific scope.
 */
public class ScopedVariableId {

    private final AssessmentVariableContext context;
    private final String name;

    public ScopedVariableId(AssessmentVariableContext context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public String toString() {
        // A global-scope id prints as the bare name; any other scope is prefixed with the context
        // name and a dot, e.g. context "applicant" with name "age" gives "applicant.age".
        if (context.getScope() == Variable.Scope.GLOBAL) {
            return name;
        }
        return context.getName() + "." + name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // ScopedVariableId.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ScopedVariableId other = (ScopedVariableId) obj;
        return Objects.equal(context, other.context) && Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(context, name);
    }

}
