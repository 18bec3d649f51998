package com.weldatec.reflex.ras.internalapi.assessment.result;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;

/**
 * This is a portion of the actual results considered during assessment.
 * It simply is data, not any form of execution method for this application's rating.
 *  
 */

public interface AssessmentFactorRuleCoverResult extends Result {

	/**
	 * VALID and INVALID are the only two states; invalidate() is the method documented to move a
	 * result to INVALID's counterpart operation.
	 */
	enum Status {
		VALID, INVALID
	}

	/**
	 * Gets the {@link AssessmentFactor} of this {@link Result}.
	 *
	 * @return the assessment factor
	 */
	@Override
	AssessmentFactor getAssessmentFactor();

	/**
	 * Overrides nothing in Result; Result itself only exposes the covered risk's name through
	 * getTypeOfRiskCoveredName().
	 */
	TypeOfRiskCovered getTypeOfRiskCovered();

	/**
	 * Gets the assessment status, see {@link Status}
	 *
	 * @return the status
	 */
	Status getStatus();

	/**
	 * Returned as an array, so callers get no ordering or immutability guarantee from this
	 * signature.
	 */
	String[] getTags();

	/**
	 * Pairs with instantiate(String), which returns an instantiated result for a given name.
	 */
	boolean isInstantiated();

	/**
	 * Instantiates this result with the given name.
	 *
	 * @param name  the name to instantiate with
	 * @return the instantiated result
	 */
	AssessmentFactorRuleCoverResult instantiate(String name);

	/**
	 * Invalidates this {@link Result}.
	 */
	void invalidate();

	/**
	 * Unsafe method.
	 * Creates a {@link ResultAttribute} with the given name and value.
	 *
	 * @param name the attribute's name
	 * @param value the attribute's value
	 * @return the created attribute
	 */
	@Deprecated
	ResultAttribute<?> createResultAttribute(String name, Object value);

	/**
	 * Declared with no return value, unlike the chaining with-methods of the result types.
	 */
	void reset();
}
