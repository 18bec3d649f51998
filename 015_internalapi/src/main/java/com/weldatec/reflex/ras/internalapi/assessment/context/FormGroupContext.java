/*
 * A form-group context that is at once a taggable node, a graph node and a graph context. It may
 * sit under a parent form-group context, held as an Optional. It also carries its form-group id,
 * question scenario, product and a subsection flag.
 */
package com.weldatec.reflex.ras.internalapi.assessment.context;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;

public interface FormGroupContext extends TagAssignable,
                                         VariableGraphNode,
                                         VariableGraphContext {

    Optional<FormGroupContext> getParentContext();

    String getFormGroupId();

    String getQuestionScenario();

    InsuranceProduct getProduct();

    boolean isIncludedAsSubsection();

}
