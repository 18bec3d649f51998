/*
 * REST endpoint that runs a risk assessment posted as JSON against the knowledge base version
 * named in the path. Because the class carries ContextMapping, ResourceContextHandler resolves
 * that knowledge base into RequestContext before the method runs and clears the context
 * afterwards. The method stores two optional query flags in RequestContext and hands the body to
 * RiskAssessmentService. It then attaches links built from the resolved knowledge base and maps
 * domain failures to InvalidRequestBodyException.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.api.assessment.InvalidAssessmentFactorException;
import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.rest.common.validation.group.ProductsRequired;
import com.weldatec.reflex.ras.rest.model.Link;
import com.weldatec.reflex.ras.rest.model.RiskAssessment;
import com.weldatec.reflex.ras.rest.service.product.InvalidProductRiderException;
import com.weldatec.reflex.ras.rest.service.product.ProductNotFoundException;
import com.weldatec.reflex.ras.rest.service.product.RiderNotFoundException;
import com.weldatec.reflex.ras.rest.service.risk.InvalidRiskAssessmentException;
import com.weldatec.reflex.ras.rest.service.risk.RiskAssessmentService;

import javax.validation.groups.Default;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@ContextMapping
public class RiskAssessmentsResource {

	@Autowired
	private RiskAssessmentService riskAssessmentService;

	/**
	 * The body is validated against both the default group and ProductsRequired before the method
	 * is entered.
	 */
	@RequestMapping(value = "/knowledgebases/{knowledgebaseId}/versions/{knowledgebaseVersionId}/riskassessments",
			method = RequestMethod.POST,
			produces = "application/json; charset=utf-8",
			consumes = "application/json"
	)
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public RiskAssessment performRiskAssessment(
			@RequestBody @Validated({ Default.class, ProductsRequired.class }) RiskAssessment riskAssessment,
			@PathVariable String knowledgebaseId,
			@PathVariable String knowledgebaseVersionId,
			@RequestParam(value = "flexRuleResultsEnabled", required = false) Boolean flexRuleResultsEnabled,
			@RequestParam(value = "baseRatingsEnabled", required = false) Boolean baseRatingsEnabled) {

		// store flags in the request context
		RequestContext.setFlexRuleResultsEnabled(flexRuleResultsEnabled);
		// Flags absent from the query arrive as null and are stored as null; they are set before
		// the service call so that the call runs with this request's values in RequestContext.
		RequestContext.setBaseRatingsEnabled(baseRatingsEnabled);

		try {
			RiskAssessment processedRiskAssessment = riskAssessmentService.processRiskAssessment(riskAssessment);
			// Links come from the knowledge base the interceptor put into RequestContext; only the
			// process link is enabled, while the translate, change-products and search links are
			// switched off.
			processedRiskAssessment.setLinks(
					Link.LinkListBuilder.links()
							.context(RequestContext.getKnowledgeBase())
							.linkToProcessRiskAssessment(true)
							.linkToTranslateRiskAssessment(false)
							.linkToChangeProducts(false)
							.linkToSearchProducts(false, null)
							.linkToSearchAssessmentFactors(false, null, null)
							.build()
			);

			return processedRiskAssessment;

		} catch (ProductNotFoundException e) {
			// Each domain failure about products, riders, the assessment or its factors becomes an
			// InvalidRequestBodyException carrying the submitted body.
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (RiderNotFoundException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (InvalidProductRiderException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (InvalidRiskAssessmentException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (InvalidAssessmentFactorException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (RequestValidationException validationException) {
			// guarantee backwards compatibility of error response for invalid inputs
			validationException.setBackwardsCompatibleMessage(
					new InvalidRequestBodyException(riskAssessment,
							new InvalidRiskAssessmentException(validationException)
					).getMessage()
			);
			// The validation exception itself is rethrown, but first it is given the message that
			// an InvalidRequestBodyException wrapping an InvalidRiskAssessmentException would
			// produce, so clients see the same text as for the other invalid-body errors.
			throw validationException;
		}
	}
}
