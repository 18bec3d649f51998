package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.masterdatatoras;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;

/**
 * Lets VariableConverter register one creation method per data-type descriptor class.
 */
@FunctionalInterface
public interface VariableProducer {

    /**
     * Produces an AssessmentVariable from a descriptor
     * @param id ID of the variable
     * @param scope Scope of the variable
     * @param variableDescriptor Descriptor of the variable from master data
     * @return the produced variable
     */
    AbstractAssessmentVariable produce(AssessmentVariableId id, Scope scope, AssessmentVariableDescriptor variableDescriptor);

}
