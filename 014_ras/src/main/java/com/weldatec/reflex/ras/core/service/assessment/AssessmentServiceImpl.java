/*
 * Runs one assessment request end to end: it loads the knowledge base, validates the request
 * against its master data, converts the request into an application, hands that to the assessment
 * engine, and converts the engine's risk profile back into a response. That response is then
 * enriched with a questionnaire built from a decorated variable tree and with the products the
 * engine selected. A single InternalApiRepository built from the request and master data is shared
 * by the converters, the engine and the output conversion context. Conversion and engine failures
 * are rethrown as the API's validation and service exceptions.
 */
package com.weldatec.reflex.ras.core.service.assessment;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.AssessmentServiceException;
import com.weldatec.reflex.ras.api.assessment.InvalidAssessmentFactorException;
import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.search.SearchService;
import com.weldatec.reflex.ras.core.domain.model.application.Application;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngine;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineException;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineResponse;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.api.variable.VariableTemplateFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;
import com.weldatec.reflex.ras.runtime.engine.search.SearchEngine;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.AssessmentFactorDecorator;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.AssessmentRequestValidator;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.LeafDecorator;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.builder.VariableBuilder;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.AssessmentResponseConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal.AssessmentFactorConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal.AssessmentRequestToApplicationConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal.InsuranceProductConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.mapping.AssessmentResponseImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire.QuestionnaireGenerator;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire.QuestionnaireImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variable.template.VariableTemplateFactoryImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableGraphGenerator;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableGraphGeneratorFactory;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableTreeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssessmentServiceImpl implements AssessmentService {

    /**
     * Collaborators are field-injected by Spring; an instance created with new has them all null.
     */
    @Autowired
    private AssessmentResponseConverter assessmentResponseConverter;

    @Autowired
    private AssessmentEngine assessmentEngine;

    @Autowired
    private KnowledgeBaseRepository repository;

    @Autowired
    private VariableGraphGeneratorFactory variableGraphGeneratorFactory;

	@Autowired
	private SearchService searchService;

	@Autowired
	private SearchEngine searchEngine;

    @Override
    public AssessmentResponse assess(AssessmentRequest request)  {

        KnowledgeBaseId knowledgeBaseId = request.getKnowledgeBaseId();
        KnowledgeBase knowledgeBase = repository.findOrFail(knowledgeBaseId);
        // Master data is read once and reused by validation, the internal repository, the
        // converters, the output context and the graph generator.
        KnowledgeBaseDescriptor masterdata = knowledgeBase.getMasterdata();
        // Validate incoming request
        validateIncomingRequest(request, masterdata);
        // Create new repository which will be used from assessment engine
        InternalApiRepository internalApiRepository = new InternalApiRepository(request, masterdata);
        // Create application converter
        AssessmentRequestToApplicationConverter assessmentRequestToApplicationConverter = new AssessmentRequestToApplicationConverter(
                new InsuranceProductConverter(internalApiRepository), new AssessmentFactorConverter(internalApiRepository),
                new VariableBuilder.Factory(masterdata, knowledgeBase, searchService, searchEngine, request, internalApiRepository)
        );

        // Create application
        Application application;
        // An invalid assessment factor during conversion reaches the caller as a request
        // validation error with one invalid-search-factor entry carrying the original message, not
        // as a service failure.
        try {
        	application = assessmentRequestToApplicationConverter.convert(request);
        } catch (InvalidAssessmentFactorException e) {
        	List<RequestValidationException.ValidationError> errors = new ArrayList<>();
        	errors.add(RequestValidationException.InvalidSearchFactor.create(e.getMessage()));
        	throw new RequestValidationException(errors);
        }

        // Copied into a new HashSet before the engine runs, so the set handed to the output
        // context reflects the application's factors at this point even if the engine later
        // changes the application.
        Collection<AssessmentFactor> initialFactors = Sets.newHashSet(application.getAssessmentFactors());

        // Delegate to engine
        AssessmentEngineResponse engineResponse;
        // Engine failures are wrapped in AssessmentServiceException with the cause attached and
        // its message embedded; other runtime exceptions pass through unchanged.
        try {
            engineResponse = assessmentEngine.assess(application, knowledgeBase, internalApiRepository);
        } catch (AssessmentEngineException e) {
            throw new AssessmentServiceException(e, "AssessmentService execution failed for the following reason: '%s'",e.getMessage());
        }

        // Prepare for response
        InternalToRasConversionContext outputConversionContext = new InternalToRasConversionContext(
        		knowledgeBase,
                request.getLanguage(),
                determineQuestionScenario(engineResponse.getRiskProfile()), engineResponse.getRiskProfile(), masterdata, internalApiRepository);
        // Must happen before conversion, since the converter reads this context when building the
        // response.
        outputConversionContext.addInitialFactors(initialFactors);

        // Create response object
        AssessmentResponseImpl response = assessmentResponseConverter.convert(
                engineResponse.getRiskProfile(),
                outputConversionContext
        );


        // Required variables come first, then used ones, in a linked list that keeps that order;
        // duplicates between the two lists are not removed here.
        Collection<AssessmentVariable> variables = Lists.newLinkedList(response.getRequiredAssessmentVariables());
        variables.addAll(response.getUsedAssessmentVariables());

        // The graph uses the factors of the converted response, not the initial snapshot taken
        // before the engine ran.
        VariableTreeImpl variableTree = generateAndDecorateVariableGraph(masterdata, engineResponse, variables, response.getAssessmentFactors());

        // The questionnaire is generated only after both decorators have run on the tree.
        QuestionnaireImpl questionnaireImpl = new QuestionnaireGenerator().generate(variableTree);
        response.setQuestionnaire(questionnaireImpl);
        // Applied-for products come from the engine's selection rather than from the request's
        // product ids.
        response.setInsuranceProductsAppliedFor(engineResponse.getSelectedInsuranceProducts());
        return response;
    }


    private void validateIncomingRequest(AssessmentRequest request, KnowledgeBaseDescriptor masterdata) {
        // Validate incoming request
        new AssessmentRequestValidator(request, masterdata).validate();
    }

    /**
     * Requires the products to agree on one scenario: [A, A] gives A, [A, B] throws
     * IllegalArgumentException, and no products or all null give 'default'. A product without a
     * scenario is tolerated only before the first named one: [null, A] gives A, while [A, null]
     * throws because A differs from null.
     */
    private String determineQuestionScenario(RiskProfile profile) {
        String scenarioId = null;
        List<InsuranceProduct> insuranceProducts = profile.getInsuranceProducts();

        for (InsuranceProduct insuranceProduct : insuranceProducts) {
            String tempId = insuranceProduct.getSelectedQuestionScenario();

            if  (scenarioId != null && !scenarioId.equals(tempId)) {
                throw new IllegalArgumentException("There can only be one question scenario selected for an assessment request");
            } else {
                scenarioId = tempId;
            }
        }

        if (scenarioId == null) {
            scenarioId = "default";
        }

        return scenarioId;
    }

    /**
     * Builds the tree from master data, the variables, a set copy of the factors and the engine's
     * questionnaire information, then decorates it in place: first with assessment-factor data,
     * then with leaf markings from the engine's non-leaf set and sub-question information.
     */
    private VariableTreeImpl generateAndDecorateVariableGraph(KnowledgeBaseDescriptor masterdata, AssessmentEngineResponse engineResponse, Collection<AssessmentVariable> variables, Collection<com.weldatec.reflex.ras.api.assessment.AssessmentFactor> factors){
        QuestionnaireInformation questionnaireInformation = engineResponse.getQuestionnaireInformation();

        VariableGraphGenerator generator =  variableGraphGeneratorFactory.createVariableGraphGenerator(
                VariableGraphGeneratorFactory.using(masterdata, variables, Sets.newHashSet(factors), questionnaireInformation)
        );

        VariableTreeImpl variableTree = generator.generateGraph();

        new AssessmentFactorDecorator(questionnaireInformation)
                .decorate(variableTree);

        LeafDecorator leafDecorator = new LeafDecorator(engineResponse.getNonLeafs(), engineResponse.getHasSubQuestionInformation());
        leafDecorator.decorate(variableTree);

        return variableTree;
    }

	/**
	 * Resolves the knowledge base on every call and builds a new template factory from its master
	 * data; nothing is cached between calls.
	 */
	@Override
	public VariableTemplateFactory getVariableTemplateFactory(KnowledgeBaseId knowledgeBaseId) {
		KnowledgeBase knowledgeBase = repository.findOrFail(knowledgeBaseId);
		KnowledgeBaseDescriptor masterdata = knowledgeBase.getMasterdata();

		return new VariableTemplateFactoryImpl(masterdata);
	}
}
