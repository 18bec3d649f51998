/*
 * Checks computed flex rule results against the masterdata of the knowledge base they ran on, and
 * throws IllegalStateException at the first reference the masterdata does not know. validate looks
 * up the knowledge base and checks each result's result type, optional category, factor names and
 * type of risk covered. It then hands the result's attributes to validateResultAttributes, which
 * checks each attribute against the attribute descriptors of that result type.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlexRuleResultsValidator {

	@Autowired
	private KnowledgeBaseRepository knowledgeBaseRepository;

	/**
	 * Results are checked in the order getResults returns them. The first failing one ends the
	 * call, so later results are never examined.
	 */
	public void validate(FlexRuleComputationResult results, KnowledgeBaseId knowledgeBaseId) {

		KnowledgeBase knowledgeBase = knowledgeBaseRepository.findOrFail(knowledgeBaseId);

		KnowledgeBaseDescriptor descriptor = knowledgeBase.getMasterdata();

		for (FlexRuleResult flexRuleResult : results.getResults()) {

			// The result type is resolved first because the attribute check at the end of the loop
			// needs its descriptor.
			ResultTypeDescriptor resultType = descriptor.getResultType(flexRuleResult.getResultType());

			if (resultType == null) {
				throw new IllegalStateException("Invalid ResultType: '" + flexRuleResult.getResultType() + "'");
			}

			// A null category, factor name array or type of risk covered counts as not set and
			// passes; only a value that is set has to be known. An empty factor name array also
			// passes.
			String categoryName = flexRuleResult.getAssessmentCategory();
			if (categoryName != null && descriptor.getAssessmentCategory(categoryName) == null) {
				throw new IllegalStateException("Invalid Category on FlexRuleResult: '" + categoryName + "'");
			}

			String[] assessmentFactorNames = flexRuleResult.getAssessmentFactorNames();
			if (assessmentFactorNames != null) {
				for (String assessmentFactorName : assessmentFactorNames) {
					if (descriptor.getAssessmentFactor(assessmentFactorName) == null) {
						throw new IllegalStateException(
								"Invalid AssessmentFactorName on FlexRuleResult: '" + assessmentFactorName + "'");
					}
				}
			}

			String typeOfRiskCoveredName = flexRuleResult.getTypeOfRiskCoveredName();
			if (typeOfRiskCoveredName != null && descriptor.getTypeOfRiskCovered(typeOfRiskCoveredName) == null) {
				throw new IllegalStateException(
						"Invalid TypeOfRiskCoveredName on FlexRuleResult: '" + typeOfRiskCoveredName + "'");
			}

			validateResultAttributes(flexRuleResult.getResultAttributes(), resultType);
		}

	}

	public void validateResultAttributes(Collection<ResultAttribute<?>> attributes, ResultTypeDescriptor resultType) {
		for (ResultAttribute<?> resultAttribute : attributes) {
			validateResultAttribute(resultAttribute, resultType);
		}
	}

	/**
	 * The attribute must be listed by name among the result type's possible attributes, and its
	 * value type must fit that descriptor as judged by isOfDescriptorType. An unknown name is
	 * reported before any type mismatch is looked at.
	 */
	public void validateResultAttribute(ResultAttribute<?> resultAttribute, ResultTypeDescriptor resultType) {
		ResultAttributeDescriptor descriptor = resultType.getPossibleResultAttribute(resultAttribute.getName());

		if (descriptor == null) {
			throw new IllegalStateException("Invalid ResultAttribute: '" + resultAttribute.getName()
					+ "' for ResultType '" + resultType.getName() + "'");
		} else if (!resultAttribute.isOfDescriptorType(descriptor)) {
			throw new IllegalStateException("Invalid ResultAttribute type: '" + resultAttribute.getClass().getName()
					+ "' for ResultType '" + resultType.getName() + "'");
		}
	}
}
