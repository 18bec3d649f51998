/*
 * Describes a composite type made of assessment variables, keyed by each variable's name in the
 * order given. The constructor copies the variables into its own LinkedHashMap, and callers get
 * only an unmodifiable view. Equality and hash include the base's result and the whole map.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class StructureDataTypeDescriptor extends AbstractDataTypeDescriptor {

    private final Map<String, AssessmentVariableDescriptor> assessmentVariables = new LinkedHashMap<>();

    public StructureDataTypeDescriptor(String structureDataTypeName, Collection<AssessmentVariableDescriptor> assessmentVariables) {
        super(structureDataTypeName);

        // A null collection throws NullPointerException. A repeated name replaces the earlier
        // variable but keeps its first position: names a, b, a give order a then b, holding the
        // last a's descriptor.
        for (AssessmentVariableDescriptor variableDescriptor : assessmentVariables) {
            this.assessmentVariables.put(variableDescriptor.getName(), variableDescriptor);
        }
    }

    /**
     * @return an unmodifiable map with the variables of this structure data type sorted by their insertion order.
     */
    public Map<String, AssessmentVariableDescriptor> getAssessmentVariables() {
        return Collections.unmodifiableMap(assessmentVariables);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), assessmentVariables);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        StructureDataTypeDescriptor other = (StructureDataTypeDescriptor) obj;
        return super.equals(other) && Objects.equals(assessmentVariables, other.assessmentVariables);
    }

}
