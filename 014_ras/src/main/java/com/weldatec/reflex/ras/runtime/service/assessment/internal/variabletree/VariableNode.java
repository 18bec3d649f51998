package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;

import java.util.Collection;

/**
 * Node of a {@link VariableTreeImpl} for a {@link AssessmentVariable}.
 *
 */
public interface VariableNode extends Node {

	AssessmentVariable getVariable();

	boolean isLeaf();

	/**
	 * @return all literals that are subQuestions and thus one reason why this node exists
	 */
	Collection<String> getLiteralsCauseSubQuestions();

	boolean isHidden();

	boolean isNew();

	boolean isValid();

}
