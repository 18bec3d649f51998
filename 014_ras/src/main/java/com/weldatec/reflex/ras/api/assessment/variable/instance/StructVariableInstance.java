/*
 * Holds nested variable instances keyed by member id for a structure variable and reports a value
 * only when that map has entries.
 */
package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

import java.util.Map;

/**
 * The <code>StructVariableInstance</code> class represents a {@link com.weldatec.reflex.ras.api.assessment.variable.StructVariable
 * StructVariable} value.
 */
public class StructVariableInstance
        extends AbstractAssessmentVariableInstance<Map<String, ? extends AssessmentVariableInstance<?>>> {

    StructVariableInstance(AssessmentVariableId assessmentVariableId,
            Scope scope,
            Map<String, ? extends AssessmentVariableInstance<?>> value) {

        super(assessmentVariableId, scope, value);
    }

    @Override
    public String getDataTypeName() {

        return "Structure";
    }

    @Override
    public boolean hasValue() {

        // Unlike ListVariableInstance, the constructor passes a null map on as given and does not
        // replace it with an empty map.
        return super.hasValue() && !getValue().isEmpty();
    }
}
