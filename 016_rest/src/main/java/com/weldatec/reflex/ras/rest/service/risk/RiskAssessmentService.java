/*
 * Runs risk assessments and applies product changes to existing ones. processRiskAssessment
 * resolves the products, assessment factors and question answers supplied as provided data. It
 * then sends the converted request to the core assessment service and builds the result from the
 * response plus a copy of the input taken beforehand. changeProductConfiguration swaps the
 * products, injects the configuration's answers as a temporary provided-data block, runs
 * processRiskAssessment, validates the outcome and removes the block. Both paths need a knowledge
 * base in RequestContext.
 */
package com.weldatec.reflex.ras.rest.service.risk;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentResponse;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentService;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.model.AssessmentFactor;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.Product;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.Questionnaire;
import com.weldatec.reflex.ras.rest.model.RiskAssessment;
import com.weldatec.reflex.ras.rest.model.RiskAssessmentFactory;
import com.weldatec.reflex.ras.rest.model.Validated;
import com.weldatec.reflex.ras.rest.model.VersionInfo;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.provided.ProductMap;
import com.weldatec.reflex.ras.rest.model.provided.ProductMapCollection;
import com.weldatec.reflex.ras.rest.model.provided.ProvidedAssessmentFactor;
import com.weldatec.reflex.ras.rest.model.provided.ProvidedDataBlock;
import com.weldatec.reflex.ras.rest.model.provided.QuestionMap;
import com.weldatec.reflex.ras.rest.model.provided.Source;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactories;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;
import com.weldatec.reflex.ras.rest.service.Service;
import com.weldatec.reflex.ras.rest.service.ServiceDescriptor;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorNotFoundException;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;
import com.weldatec.reflex.ras.rest.service.product.ProductSearchService;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;
import com.weldatec.reflex.ras.rest.util.ListConcatenator;
import com.weldatec.reflex.ras.runtime.api.variable.VariableTemplateFactory;
import com.weldatec.reflex.ras.runtime.api.variable.template.VariableTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("riskAssessmentService")
public class RiskAssessmentService implements Service {

	private static final ServiceDescriptor descriptor = new ServiceDescriptor("riskAssessmentService", RiskAssessmentService.class,
			null);

	public static ServiceDescriptor describe() {
		return descriptor;
	}

	@Autowired
	private AssessmentService rasAssessmentService;

	@Autowired
	private ProductSearchService productSearchService;

	@Autowired
	private AssessmentFactorSearchService assessmentFactorSearchService;

	@Autowired
	private RasConfigurationProperties rasConfigurationProperties;

	@Autowired
	private RiskAssessmentFactory riskAssessmentFactory;

	@Override
	public boolean isAvailable() {
		// Checks only the search and assessment collaborators; the configuration properties and
		// the result factory are not part of the check.
		return rasAssessmentService != null && productSearchService != null && assessmentFactorSearchService != null;
	}

	/**
	 * Throws InvalidRiskAssessmentException when an answered question refuses the overwrite or the
	 * reprocessed assessment fails validation. Otherwise it returns the assessment built by
	 * processRiskAssessment, not the mutated input. Factors and the old result are removed first
	 * so both are rebuilt.
	 */
	public RiskAssessment changeProductConfiguration(RiskAssessment riskAssessment, ProductMap productConfiguration) {
		// apply product change to riskAssessment object
		riskAssessment.replaceProducts(productSearchService.findProducts().matching(productConfiguration).withMandatoryRiders()
				.inLanguage(riskAssessment.getLanguage())).removeAssessmentFactors().removeResult();
		// provide answers from questionMaps by creating #ProvidedDataBlock
		QuestionMap questionMap = QuestionMap.from(productConfiguration).create();
		// Attaching the block lets processRiskAssessment collect its answers like any other
		// provided questionnaire.
		ProvidedDataBlock providedDataBlock = new ProvidedDataBlock().source(Source.ProductChangeProcess).questionnaire(questionMap);
		riskAssessment.addProvidedData(providedDataBlock);
		for (AnswerData answerData : providedDataBlock.getQuestionnaire().allAnswers()) {
			Question<?, ?> question = riskAssessment.getQuestionnaire().findQuestion(answerData.getQuestionId());
			// Questions that already hold an answer have it overwritten and tagged with the
			// product-change source; any refusal aborts the whole change.
			if (question != null && question.isAnswered()) {
				boolean overwritten = question.answer().overwrite().fromSource(Source.ProductChangeProcess).with(answerData);
				if (!overwritten) {
					throw new InvalidRiskAssessmentException(answerData);
				}
				question.setInitialAnswerByProductChange(true);
			}
		}
		RiskAssessment changedRiskAssessment = processRiskAssessment(riskAssessment);
		// The exception lists, in order, products and riders with validation errors, questions
		// with validation errors, and then the product configuration's answers that were rejected
		// as invalid.
		if (!changedRiskAssessment.isValid() || providedDataBlock.getQuestionnaire().hasInvalidAnswers()) {
			throw new InvalidRiskAssessmentException(
					ListConcatenator.concat(new ArrayList<Validated>(), changedRiskAssessment.findProductsAndRiders().withValidationError().list(),
							changedRiskAssessment.getQuestionnaire().findQuestions().withValidationError().list(),
							providedDataBlock.getQuestionnaire().getInvalidAnswers()));
		}
		// Every answered question in the result is flagged, including those first answered during
		// processing, not only the overwritten ones.
		for (Question<?, ?> question : changedRiskAssessment.getQuestionnaire().getAllQuestions()) {
			if (question.hasAnswer()) {
				question.setInitialAnswerByProductChange(true);
			}
		}
		// Keeps the product-change answers out of the returned assessment's provided data.
		changedRiskAssessment.removeProvidedData(providedDataBlock);
		return changedRiskAssessment;
	}

	public RiskAssessment processRiskAssessment(RiskAssessment riskAssessment) {
		riskAssessment.setKnowledgeBaseInfo(RequestContext.getKnowledgeBase());
		// The snapshot is taken before factors are cleared and provided data is applied, so the
		// factory sees the assessment as submitted.
		RiskAssessment precedingRiskAssessment = riskAssessment.copy();
		riskAssessment.clearAssessmentFactors();

		// resolve products
		if (riskAssessment.getProducts().isEmpty()) {
			// Provided products are used only when the assessment has none, so products set by
			// changeProductConfiguration take precedence.
			processProvidedProducts(riskAssessment.collectProvidedProducts(), riskAssessment.getLanguage()).forEach(riskAssessment::addProduct);
		}
		// Factors, by contrast, are re-resolved on every run. An unknown factor is skipped, and
		// its provided entry records the error instead of failing the request.
		processProvidedAssessmentFactors(riskAssessment.collectProvidedAssessmentFactors(), riskAssessment.getLanguage())
				.forEach(riskAssessment::addAssessmentFactor);
		processProvidedQuestionnaires(riskAssessment);
		// ask RAS for an assessment result
		AssessmentResponse assessmentResponse = this.rasAssessmentService.assess(riskAssessment.convert().toRASAssessmentRequest());
		// build result
		VersionInfo rasVersion = new VersionInfo(this.rasConfigurationProperties.getRasVersion());
		return this.riskAssessmentFactory.create(assessmentResponse, rasVersion, precedingRiskAssessment, riskAssessment);
	}

	private List<Product> processProvidedProducts(ProductMapCollection providedProducts, Language language) {
		List<Product> result = new ArrayList<>();
		for (ProductMapCollection.Element providedProduct : providedProducts) {
			Product product = productSearchService.findProduct(providedProduct.getProductId()).withMandatoryRiders()
					.withRiders(providedProduct.getRiderIds()).inLanguage(language);
			result.add(product);
		}
		return result;
	}

	private List<AssessmentFactor> processProvidedAssessmentFactors(List<ProvidedAssessmentFactor> providedAssessmentFactors, Language language) {
		List<AssessmentFactor> result = new ArrayList<>();
		for (ProvidedAssessmentFactor providedAssessmentFactor : providedAssessmentFactors) {
			try {
				AssessmentFactor assessmentFactor = assessmentFactorSearchService.findAssessmentFactor()
						.forCategory(providedAssessmentFactor.getCategory()).byId(providedAssessmentFactor.getId(), language);
				result.add(assessmentFactor);
			} catch (AssessmentFactorNotFoundException e) {
				providedAssessmentFactor.setErrorMessage(e.getBaseMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Applies provided answers in two passes. Questions absent from the questionnaire are built
	 * from the knowledge base and added, while unknown IDs get an error message and are skipped.
	 * Answers to possibly context-sensitive questions are held back and applied afterwards, with
	 * the whole questionnaire as context, so they see every plain answer.
	 */
	private void processProvidedQuestionnaires(RiskAssessment riskAssessment) {
		Questionnaire questionnaire = riskAssessment.getQuestionnaire();
		Map<Question<?, ?>, AnswerData> contextDependantQuestions = new HashMap<>();
		// extract all context dependant answers
		for (QuestionMap providedQuestionnaire : riskAssessment.collectProvidedQuestionnaires()) {
			for (Map.Entry<String, AnswerData> entry : providedQuestionnaire.entries()) {
				String questionId = entry.getKey();
				AnswerData answerData = entry.getValue();
				Question<?, ?> question = questionnaire.findQuestion(questionId);
				if (question == null) {
					question = findQuestion(questionId, riskAssessment.getLanguage());
					if (question == null) {
						answerData.setErrorMessage("Question does not exist");
						continue;
					}
					questionnaire.addChildElement(question);
				}
				// When several provided questionnaires answer the same context-sensitive question,
				// only the last answer survives in the map; plain questions receive each answer in
				// turn.
				if (question.mayBeContextSensitive()) {
					contextDependantQuestions.put(question, answerData);
				} else {
					question.answer().fromDataProvider().with(answerData);
				}
			}
		}
		processProvidedContextQuestions(contextDependantQuestions, riskAssessment);
	}

	private void processProvidedContextQuestions(Map<Question<?, ?>, AnswerData> questions, RiskAssessment riskAssessment) {
		for (Map.Entry<Question<?, ?>, AnswerData> questionAnswerMapping : questions.entrySet()) {
			// The map is a HashMap, so context answers are applied in no defined order.
			questionAnswerMapping.getKey().answer().withContext(riskAssessment.getQuestionnaire()).with(questionAnswerMapping.getValue());
		}
	}

	/**
	 * Returns null when the knowledge base has no template for the ID, and throws
	 * NullPointerException when RequestContext holds no knowledge base.
	 */
	private Question<?, ?> findQuestion(String assessmentVariableId, Language language) {
		VariableTemplateFactory variableTemplateFactory = rasAssessmentService
				.getVariableTemplateFactory(Objects.requireNonNull(RequestContext.getKnowledgeBase()).convert().toRASKnowledgeBaseId());
		if (variableTemplateFactory.hasTemplate(assessmentVariableId)) {
			VariableTemplate template = variableTemplateFactory.getTemplate(assessmentVariableId);
			return (Question<?, ?>) ((QuestionFactory) QuestionFactories.question().from((AssessmentVariable) template)
					.usingContext(language)).create();
		}
		return null;
	}

}
