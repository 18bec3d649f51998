/*
 * Builds insurance products, with their covers and riders, from the knowledge base descriptor and
 * caches each one by product id. The product's existence and every optional rider id are checked
 * before anything is built. The product and each chosen rider are then built the same way and
 * share the product's default question scenario. The cache key ignores the rider list, so the
 * first request for a product fixes its optional riders.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.RiderDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.InsuranceCoverImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.InsuranceProductImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProductRepository {

	private static final Logger LOG = LoggerFactory.getLogger(ProductRepository.class);

	private final KnowledgeBaseDescriptor kbDescriptor;
	private final String language;
	private final Map<String, InsuranceProduct> products = new HashMap<>();

	ProductRepository(KnowledgeBaseDescriptor kbDescriptor, String language) {
		this.kbDescriptor = kbDescriptor;
		this.language = language;
	}

	InsuranceProduct getInsuranceProduct(String productId, List<String> optionalRiderIds) {
		// A failed build throws before put, so nothing is cached for an unknown product or an
		// invalid rider.
		if (!products.containsKey(productId)) {
			products.put(productId, createInsuranceProduct(productId, optionalRiderIds));
		}
		return products.get(productId);
	}

	private InsuranceProduct createInsuranceProduct(final String productId,
								   final List<String> optionalRiderIds) {
		if (!this.kbDescriptor.hasInsuranceProduct(productId)) {
			throw new IllegalArgumentException(String.format("InsuranceProduct '%s' is not defined in the KnowledgeBase", productId));
		}
		final InsuranceProductDescriptor productDescriptor = this.kbDescriptor.getInsuranceProduct(productId);
		// Checked before any object is built: rider "R9" that the product does not define throws
		// IllegalArgumentException naming both the rider and the product.
		for (String optionalRiderId : optionalRiderIds) {
			if (!productDescriptor.hasRider(optionalRiderId)) {
				throw new IllegalArgumentException(String.format("Rider '%s' is invalid for InsuranceProduct '%s'", optionalRiderId, productId));
			}
		}
		// Riders are given the main product's scenario, not one of their own.
		String questionScenario = getQuestionScenario(productId);
		final InsuranceProduct product = createProductOrRider(productId, questionScenario);
		for (RiderDescriptor riderDescriptor : productDescriptor.getRiders()) {
			// Mandatory riders are always added, and optional ones only when requested. With
			// mandatory A, optional B and C, and ["C"] requested, the product gets riders A and C.
			if (riderDescriptor.isMandatory() || (riderDescriptor.isOptional() && optionalRiderIds.contains(riderDescriptor.getName()))) {
				final InsuranceProduct mandatoryRider = createProductOrRider(riderDescriptor.getName(), questionScenario);
				product.addRider(mandatoryRider);
			}
		}
		return product;
	}

	private InsuranceProduct createProductOrRider(final String productId, final String questionScenario) {
		// The name is looked up as a product in the knowledge base, so each rider must also be
		// defined there as an insurance product.
		final InsuranceProduct productOrRider = new InsuranceProductImpl(
				productId, questionScenario, this.kbDescriptor.getInsuranceProduct(productId), language);
		// The list returned by getFlexRuleIds must be modifiable, because the flex rule ids are
		// added into it.
		productOrRider.getFlexRuleIds().addAll(this.kbDescriptor.getInsuranceProduct(productId).getFlexRuleIds());
		for (InsuranceCoverDescriptor coverDescriptor : kbDescriptor.getInsuranceProduct(productId).getInsuredCovers()) {
			// Each cover keeps a reference to its owning product or rider, the name of the risk
			// type it covers, and its own flex rule ids.
			InsuranceCover cover = new InsuranceCoverImpl(
					coverDescriptor.getName(),
					productOrRider,
					coverDescriptor.getTypeOfRiskCovered().getName(),
					coverDescriptor.getFlexRuleIds());
			productOrRider.addInsuranceCover(cover);
		}
		return productOrRider;
	}

	private String getQuestionScenario(String productId) {
		InsuranceProductDescriptor insuranceProductDesc = kbDescriptor.getInsuranceProduct(productId);
		// Both checks throw IllegalStateException; a product without a default question scenario
		// cannot be built.
		Preconditions.checkState(insuranceProductDesc != null, "There must be a product for id '%s'", productId);
		QuestionScenarioDescriptor scenarioDesc = insuranceProductDesc.getDefaultQuestionScenario();
		Preconditions.checkState(scenarioDesc != null, "Product with name '%s' must have a default question scenario", insuranceProductDesc.getName());
		LOG.debug("Product with name '{}' has question scenario '{}'", insuranceProductDesc.getName(), scenarioDesc.getName());
		return scenarioDesc.getName();
	}
}
