/*
 * Extends the risk profile with bookkeeping of required, used, unused and next variables, plus
 * labels, result deletion and factor lookup by name.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Collection;

public interface OutputRiskProfile extends RiskProfile {

	Collection<Variable<?>> getRequiredVariables();
	
	Collection<Variable<?>> getUsedAssessmentVariables();
	
	Collection<Variable<?>> getUnusedAssessmentVariables();

	void addLabels(Collection<Label> objects);

	void deleteResults();

	void addUsedVariable(Variable<?> variable);

	void addRequiredVariable(Variable<?> variable);

	/**
	 * An absent Optional means no factor has that name.
	 */
	Optional<AssessmentFactor> getAssessmentFactor(String name);

	void addNextVariable(Variable<?> variable);

}
