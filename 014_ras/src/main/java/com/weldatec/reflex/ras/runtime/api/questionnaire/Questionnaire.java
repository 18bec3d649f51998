package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;

import java.util.Collection;
import java.util.List;

/**
 * A questionnaire is a tree structure, consisting of multiple question. To reflect this structure this interface defines
 * a method to return the root nodes.
 */
public interface  Questionnaire {
	
	/**
	 * Returns the root nodes for this questionnaire.
	 * @return the root nodes, not null or empty. 
	 */
	public List<QuestionnaireNode<?>> getNodes();
	
	/**
	 * Returns the questionnaire's token.
	 */
	public String getToken();
	
	/**
	 * Returns all variables contained in all questions contained in this questionnaire.
	 * @return a collection of assessment variables, not null or empty.
	 */
	public Collection<AssessmentVariable> getAllAssessmentVariables();

}
