package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;

import java.util.Collection;

/**
 * This interface should be implemented by all types that introduce (custom) attributes into the interface
 * as they shall be included into the model.
 */
public interface AttributeSupport {

  /**
   * Returns the live collection of custom attributes to include in the model.
   */
  Collection<AssessmentVariableInstance<?>> getAttributes();

}
