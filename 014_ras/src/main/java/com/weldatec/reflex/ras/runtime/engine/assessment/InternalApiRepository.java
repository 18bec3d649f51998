/*
 * Serves one assessment request by holding a product, a factor and a variable repository, all
 * built on the same knowledge base descriptor and the request's language. Each call goes straight
 * to the matching repository, so any caching lives there and lasts as long as this object.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class InternalApiRepository {

	private final ProductRepository productRepository;
	private final FactorRepository factorRepository;
	private final VariableRepository variableRepository;

	public InternalApiRepository(AssessmentRequest request, KnowledgeBaseDescriptor kbDescriptor) {
		final Locale locale = request.getLocale();
		// The request language is turned into a string once and shared by all three repositories;
		// only the factor repository also gets the locale.
		final String language = request.getLanguage().toString();
		this.productRepository = new ProductRepository(kbDescriptor, language);
		this.factorRepository = new FactorRepository(kbDescriptor, language, locale);
		this.variableRepository = new VariableRepository(kbDescriptor, language);
	}

	public AssessmentFactor retrieveFactorByName(String name) {
		return factorRepository.retrieveFactorByName(name);
	}

	public AssessmentFactor retrieveFactorByName(String name, String defaultLabel) {
		return factorRepository.retrieveFactorByName(name, defaultLabel);
	}

	public InsuranceProduct getInsuranceProduct(String productId) {
		// With no optional riders, only mandatory riders are attached. Products are cached by id
		// alone, so the first call for an id decides which riders that product carries.
		return productRepository.getInsuranceProduct(productId, Collections.emptyList());
	}

	public InsuranceProduct getInsuranceProduct(String productId, List<String> optionalRiderIds) {
		return productRepository.getInsuranceProduct(productId, optionalRiderIds);
	}

	public Variable<?> getVariable(AssessmentVariableContext scope, String variableId) {
		return variableRepository.getVariable(scope, variableId);
	}

	/**
	 * Named createMember but calls createVariable; customName, the context and the format provider
	 * are passed on unchanged.
	 */
	public Variable<?> createMember(AssessmentVariableDescriptor variable, String customName,
			AssessmentVariableContext context, KnowledgeBaseFormatProvider kbFormatProvider) {
		return variableRepository.createVariable(variable, customName, context, kbFormatProvider);
	}
}
