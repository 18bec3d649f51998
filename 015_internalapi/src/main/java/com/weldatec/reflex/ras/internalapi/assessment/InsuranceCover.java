package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;

import java.util.List;

/**
 * A product has many covers. Each cover possibly contains a listing of the
 * assessment results for each assessment factor.
 */
public interface InsuranceCover extends NamedInternalApiObject, FlexRuleContainingObject, VariableGraphContext {
	/**
	 * The product that owns this cover.
	 */
	InsuranceProduct getInsuranceProduct();
	
	TypeOfRiskCovered getTypeOfRiskCovered();
	
	@Override
	List<String> getFlexRuleIds();

	/**
	 * Each entry holds assessment results for one assessment factor; the array may be empty.
	 */
	Result[] getResultList();

	/**
	 * Clears the stored results of this cover only.
	 */
	void deleteResults();
}
