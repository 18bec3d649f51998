/*
 * A variable template for structures: getMembers lists the templates of its members, and
 * createInstance builds the structure from a map of member instances keyed by string.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StructVariableInstance;

import java.util.List;
import java.util.Map;

/**
 * Template to create a {@link StructVariableInstance}
 */
public interface StructVariableTemplate extends VariableTemplate {

	List<? extends VariableTemplate> getMembers();

	StructVariableInstance createInstance(Map<String, ? extends AssessmentVariableInstance<?>> members);
}
