/*
 * Contract for an assessment factor: a named, tagged node in the variable graph that belongs to a
 * category, holds its variables, and can be marked annotated and relabeled.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Set;

public interface AssessmentFactor extends AssessmentVariableContext, VariableGraphNode, TagAssignable {

	AssessmentCategory getAssessmentCategory();

	void addVariable(Variable<?> assessmentVariable);

	Set<Variable<?>> getVariables();

	boolean isAnnotated();

	void setAnnotated(boolean annotated);
	
	@Override
	Set<Tag> getTags();
	
	/**
	 * The AssessmentFactor return type allows tag calls to be chained.
	 */
	AssessmentFactor assignTag(Tag tag);
	
	String getLabel();
	
	void setLabel(String label);
	
	@Override
	String getName();
}
