/*
 * Fluent builder: set the scoped variable and the flags through the with methods, then call build.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface RequireBuilder {

	RequireBuilder withVariable(AssessmentVariableContext scope, String scopedVariableId);
	RequireBuilder withOptional(boolean optional);
	RequireBuilder withForceQuestion(boolean forceQuestion);
	Require build();
}
