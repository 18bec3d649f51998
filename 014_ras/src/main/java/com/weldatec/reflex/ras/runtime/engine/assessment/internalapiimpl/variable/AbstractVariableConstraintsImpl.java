/*
 * Base for the per-variable constraint objects. It holds the required variable, the context it was
 * reached through and the language for messages, and it defines equality on the variable and
 * context only.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableConstraints;

import java.util.Deque;

class AbstractVariableConstraintsImpl implements AssessmentVariableConstraints {
    private final Require variable;
    private final Deque<String> context;

    /**
     * The language tag used for translated messages.
     */
    protected final String language;

    protected AbstractVariableConstraintsImpl(final Require variable, final Deque<String> context, final String language) {
        this.variable = variable;
        // Only the context is checked for null; the variable and language may be null.
        this.context = Preconditions.checkNotNull(context);
        this.language = language;
    }

    @Override
    public Require getVariable() {
        return variable;
    }

    @Override
    public Deque<String> getContext() {
        return context;
    }

    @Override
    public int hashCode() {
        // Language and any subclass state are left out, matching equals, so subclasses that add
        // fields fold super.hashCode into their own.
        return Objects.hashCode(variable, context);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so two different subclasses with the same variable and
        // context are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractVariableConstraintsImpl other = (AbstractVariableConstraintsImpl) obj;
        return Objects.equal(this.variable, other.variable) &&
                Objects.equal(this.context, other.context);
    }
}
