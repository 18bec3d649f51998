/*
 * REST endpoint that returns a posted risk assessment in another language for the knowledge base
 * version that ResourceContextHandler resolves into RequestContext. The assessment is processed
 * once. If the requested language differs, the language is switched and the answers to assessment
 * factor search questions are looked up again in the new language. The assessment is then
 * processed a second time so its content reflects the swapped answers. Finally links are attached,
 * and failures about products, riders or the assessment become InvalidRequestBodyException.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.common.validation.group.ProductsRequired;
import com.weldatec.reflex.ras.rest.model.Answerable;
import com.weldatec.reflex.ras.rest.model.AssessmentFactor;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchQuestion;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.Link;
import com.weldatec.reflex.ras.rest.model.RiskAssessment;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorNotFoundException;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.MultipleAssessmentFactorsFoundException;
import com.weldatec.reflex.ras.rest.service.product.InvalidProductRiderException;
import com.weldatec.reflex.ras.rest.service.product.ProductNotFoundException;
import com.weldatec.reflex.ras.rest.service.product.RiderNotFoundException;
import com.weldatec.reflex.ras.rest.service.risk.InvalidRiskAssessmentException;
import com.weldatec.reflex.ras.rest.service.risk.RiskAssessmentService;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.stream.Collectors;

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
public class TranslationResource {

	@Autowired
	private RiskAssessmentService riskAssessmentService;

	@Autowired
	private AssessmentFactorSearchService assessmentFactorSearchService;

	@RequestMapping(value = "/knowledgebases/{knowledgebaseId}/versions/{knowledgebaseVersionId}/translations",
			method = RequestMethod.POST,
			produces = "application/json; charset=utf-8",
			consumes = "application/json"
	)
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public RiskAssessment translateRiskAssessment(
			@RequestBody @Validated({ Default.class, ProductsRequired.class }) RiskAssessment riskAssessment,
			@PathVariable String knowledgebaseId,
			@PathVariable String knowledgebaseVersionId,
			@RequestParam("language") Language language) {

		try {
			// The first pass yields the questionnaire whose answers are translated below; if the
			// language already matches, this single result is returned.
			riskAssessment = riskAssessmentService.processRiskAssessment(riskAssessment);
			if (language != null && !Objects.equals(riskAssessment.getLanguage(), language)) {
				riskAssessment.setLanguage(language);
				// Only answered assessment factor search questions are touched, and their new
				// answers are collected into a fresh LinkedHashSet in the original order; all
				// other questions keep their answers.
				riskAssessment.getQuestionnaire().getAllQuestions().stream()
						.filter(AssessmentFactorSearchQuestion.class::isInstance)
						.filter(Answerable::hasAnswer)
						.map(AssessmentFactorSearchQuestion.class::cast)
						.forEach(aq -> aq.setAnswer((LinkedHashSet<AssessmentFactor>)
								aq.getAnswer().stream().map(answ -> {
									try {
										// Each answer is looked up first by its label in the
										// target language, then by its id if no factor has that
										// label. If a lookup is ambiguous or both lookups fail,
										// the original answer is kept, so a single answer never
										// makes the translation fail.
										return assessmentFactorSearchService.findAssessmentFactor().byLabel(answ.getLabel(), language);
									} catch (AssessmentFactorNotFoundException e) {
										try {
											return assessmentFactorSearchService.findAssessmentFactor().byId(answ.getId(), language);
										} catch (AssessmentFactorNotFoundException | MultipleAssessmentFactorsFoundException e2) {
											// keep answer
											return answ;
										}
									} catch (MultipleAssessmentFactorsFoundException e) {
										// keep answer
										return answ;
									}
								}).collect(Collectors.toCollection(LinkedHashSet::new))
						));
				// A second pass so the assessment is evaluated with the new language and the
				// translated answers.
				riskAssessment = riskAssessmentService.processRiskAssessment(riskAssessment);
			}
			// Only the translate link is enabled here; the process and change-products links are
			// switched off.
			riskAssessment.setLinks(Link.LinkListBuilder.links()
					.context(RequestContext.getKnowledgeBase())
					.linkToTranslateRiskAssessment(true)
					.linkToProcessRiskAssessment(false)
					.linkToChangeProducts(false)
					.build()
			);
			return riskAssessment;
		} catch (ProductNotFoundException e) {
			// If the failure comes from the second pass, riskAssessment is already the processed
			// instance, so the exception carries that instance rather than the posted body.
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (RiderNotFoundException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (InvalidProductRiderException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		} catch (InvalidRiskAssessmentException e) {
			throw new InvalidRequestBodyException(riskAssessment, e);
		}
	}

}
