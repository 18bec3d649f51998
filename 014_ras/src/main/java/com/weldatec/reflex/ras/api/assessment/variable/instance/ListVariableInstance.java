/*
 * Holds an ordered list of nested variable instances for a list variable, and hasValue counts an
 * empty list as no value.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.api.assessment.Scope;

import java.util.List;

/**
 * The <code>ListVariableInstance</code> class represents a {@link com.weldatec.reflex.ras.api.assessment.variable.ListVariable
 * ListVariable} value.
 */
public class ListVariableInstance extends AbstractAssessmentVariableInstance<List<? extends AssessmentVariableInstance<?>>> {

    ListVariableInstance(AssessmentVariableId assessmentVariableId,
            Scope scope,
            List<? extends AssessmentVariableInstance<?>> variables) {

        // A null list is replaced by a new empty ArrayList before it reaches the superclass, so
        // hasValue sees an empty list and returns false for it.
        super(assessmentVariableId, scope, variables != null ? variables : Lists.<AssessmentVariableInstance<?>>newArrayList());
    }

    @Override
    public String getDataTypeName() {

        return "List";
    }

    @Override
    public boolean hasValue() {

        return super.hasValue() && !getValue().isEmpty();
    }
}
