/*
 * A tagged graph node naming a required variable's scope, with optional and enforce-question
 * flags.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

public interface Require extends VariableGraphNode, TagAssignable {

	AssessmentVariableContext getScope();
	boolean isOptional();
	boolean isEnforceQuestion();
}
