/*
 * Queries about a questionnaire: the products and initial factors, the form and factor groups, and
 * the variable graph dependencies found by context, by context and type, by search or calculated
 * variable context, or by child id. The boolean checks answer, for a dependency or a Require
 * context, whether it is overridden, set, new, valid, sorted elsewhere, or held in a questionnaire
 * token.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;

import java.util.Collection;
import java.util.Optional;

public interface QuestionnaireInformation {

	Collection<InsuranceProduct> getProducts();

	Collection<AssessmentFactor> getInitialFactors();

	/**
	 * Form group and factor group lookups return Optional, so callers must handle the case where
	 * no group is found.
	 */
	Optional<FormGroupContext> getFormGroup(InsuranceProduct product);

	Optional<AssessmentFactorGroupContext> getAssessmentFactorGroup(String group, TypeOfRiskCovered typeOfRiskCovered);

	Collection<VariableGraphDependency> getDependenciesByContext(VariableGraphContext context);

	Collection<VariableGraphDependency> getDependenciesByContextAndType(VariableGraphContext context, Class<?> type);

	Collection<VariableGraphDependency> getDependenciesBySearchVariableContext(Require context);

	Collection<VariableGraphDependency> getDependenciesByCalculatedVariableContext(Require context);

	Collection<VariableGraphDependency> getDependenciesByChild(String id);

	boolean isOverriddenByAnotherDependency(VariableGraphDependency dependency);

	boolean isVariableSet(Require context);

	boolean hasQuestionnaireToken(Require context);

	boolean isToBeSortedAtAnotherLocation(VariableGraphDependency dependency);

	boolean isContainedInQuestionnaireToken(VariableGraphDependency dependency);

	boolean isNew(Require context);

	boolean isValid(Require context);
}
