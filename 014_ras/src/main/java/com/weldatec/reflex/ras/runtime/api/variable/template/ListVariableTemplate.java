/*
 * A variable template for lists: getPrototype returns a further VariableTemplate, and
 * createInstance builds one list instance from element instances that were already built.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.ListVariableInstance;

import java.util.List;

/**
 * Template to create a {@link ListVariableInstance}
 */
public interface ListVariableTemplate extends VariableTemplate {

	VariableTemplate getPrototype();

	ListVariableInstance createInstance(List<? extends AssessmentVariableInstance<?>> elements);
}
