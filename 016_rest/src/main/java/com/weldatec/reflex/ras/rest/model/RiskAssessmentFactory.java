/*
 * Builds the REST-facing risk assessment from an engine assessment response, the preceding
 * assessment and the one just processed. create first decides whether the response is valid: no
 * ERROR message on any product, none on an assessment variable in use, and no engine question
 * marked invalid whose REST counterpart already holds an answer. Before building, product and
 * rider captions and messages are updated in place on the processed assessment's products. When
 * the response is invalid and stabilization is enabled, assessment factors and the questionnaire
 * are merged into the preceding ones; otherwise both are built from the response alone. The
 * questionnaire is set only after build, because its builders take the finished assessment.
 */
package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentResponse;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElement;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactories;
import com.weldatec.reflex.ras.rest.model.provided.ProvidedDataBlock;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;
import com.weldatec.reflex.ras.rest.util.ListConcatenator;
import com.weldatec.reflex.ras.rest.util.ListSorter;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class RiskAssessmentFactory {
    private final RasConfigurationProperties rasConfigurationProperties;
    private final AssessmentResultFactory assessmentResultFactory;

    /**
     * Both collaborators are required; a null argument fails here with a NullPointerException
     * rather than later during create.
     */
    public RiskAssessmentFactory(RasConfigurationProperties rasConfigurationProperties, AssessmentResultFactory assessmentResultFactory) {
        Objects.requireNonNull(rasConfigurationProperties);
        Objects.requireNonNull(assessmentResultFactory);

        this.rasConfigurationProperties = rasConfigurationProperties;
        this.assessmentResultFactory = assessmentResultFactory;
    }

    /**
     * All four arguments must be non-null; the processed assessment supplies conversation id,
     * metadata, products and provided data, while the preceding one is only consulted for validity
     * checks and stabilization merges.
     */
    public RiskAssessment create(AssessmentResponse rasAssessmentResponse, VersionInfo rasVersion, RiskAssessment precedingRiskAssessment, RiskAssessment processedRiskAssessment) {
        Objects.requireNonNull(rasAssessmentResponse);
        Objects.requireNonNull(rasVersion);
        Objects.requireNonNull(precedingRiskAssessment);
        Objects.requireNonNull(processedRiskAssessment);

        RiskAssessment.Builder builder = new RiskAssessment.Builder();

        builder.withLanguage(Language.from(rasAssessmentResponse.getLanguage()).create());
        builder.withConversationId(processedRiskAssessment.getConversationId());

        List<ProvidedDataBlock> providedData = processedRiskAssessment.getProvidedData();
        boolean valid = isValidRasAssessmentResponse(rasAssessmentResponse, precedingRiskAssessment, processedRiskAssessment);
        boolean stabilizing = rasConfigurationProperties.isRiskAssessmentStabilizationEnabled();
        // translate and updateProductMessages below change the Product objects in this list, and
        // the same list is then handed to the builder.
        List<Product> products = processedRiskAssessment.getProducts();
        List<AssessmentFactor> assessmentFactors = new ArrayList<>();
        Map<String, Object> versionInfo = rasVersion.getVersionInfo();

        translate(rasAssessmentResponse, products);
        updateProductMessages(rasAssessmentResponse, products);

        // Result and calculated data are only set for a valid response, so an invalid one yields
        // an assessment without them.
        if (valid == true) {
            AssessmentResult result = assessmentResultFactory.create(rasAssessmentResponse.getProductSet());
            builder.withResult(result)
                .withCalculatedData(createCalculatedData(rasAssessmentResponse));
        }

        // Example: valid false with stabilization on merges the new factors into the preceding
        // ones; valid true, or stabilization off, builds factors from the response alone.
        if ((valid == false) && (stabilizing == true)) {
            assessmentFactors.addAll(mergeAssessmentFactors(rasAssessmentResponse, precedingRiskAssessment));
        } else {
            assessmentFactors.addAll(createAssessmentFactors(rasAssessmentResponse));
        }

        builder.withMetaTag(AbstractMetadataContainingModelObject.MetadataNamespace.RAS)
            .withMetaValue(versionInfo)
            .withValid(valid)
            .withMetadata(processedRiskAssessment.getMetadata())
            .withProducts(products)
            .withProvidedData(providedData)
            .withAssessmentFactors(assessmentFactors);

        RiskAssessment riskAssessment = builder.build();

        // Same branch condition as for the factors, applied after build because both questionnaire
        // paths pass the built assessment to forRiskAssessment.
        if ((valid  == false) && (stabilizing == true)) {
            mergeAndSetQuestionnaire(riskAssessment, rasAssessmentResponse, precedingRiskAssessment, processedRiskAssessment);
        } else {
            createAndSetQuestionnaire(riskAssessment, rasAssessmentResponse, precedingRiskAssessment, processedRiskAssessment);
        }

        return riskAssessment;
    }

    /**
     * Indexes the applied-for products by the string form of their id; Collectors.toMap throws
     * IllegalStateException if two share an id. Products not in the map keep their existing
     * captions.
     */
    private void translate(AssessmentResponse rasAssessmentResponse, List<Product> products) {
        Collection<InsuranceProduct> appliedForProducts = rasAssessmentResponse.getInsuranceProductsAppliedFor();
        Map<String, InsuranceProduct> rasSelectedProducts = appliedForProducts.stream().collect(Collectors.toMap(product -> product.getId().toString(), Function.identity()));

        // Translate to only captions
        products.forEach(product -> {
            InsuranceProduct rasSelectedProduct = rasSelectedProducts.get(product.getId());

            if (rasSelectedProduct != null) {
                updateCaption(product, rasSelectedProduct);
            }
        });
    }

    /**
     * The product caption always takes the engine product name; a rider keeps its own caption
     * unless the engine product reports a selected rider for the parsed identifier.
     */
    private void updateCaption(Product productWithRiders, InsuranceProduct selectedProduct) {
        productWithRiders.setCaption(selectedProduct.getName());
        productWithRiders.getRiders().forEach(rider -> {
            com.weldatec.reflex.ras.core.domain.model.application.Rider.Identifier identifier = com.weldatec.reflex.ras.core.domain.model.application.Rider.Identifier.parse(rider.getId());

            rider.setCaption(selectedProduct.getSelectedRider(identifier).map(com.weldatec.reflex.ras.core.domain.model.application.Rider::getName).orElse(rider.getCaption()));
        });
    }

    /**
     * Factors from the response only, ordered by category and then label.
     */
    private List<AssessmentFactor> createAssessmentFactors(AssessmentResponse rasAssessmentResponse) {
        return ListSorter.sort(AssessmentFactor.from(rasAssessmentResponse.getAssessmentFactors()).createList()).by(AssessmentFactor.Comparators.CategoryAndLabel);
    }

    /**
     * Preceding factors come first, then the newly assessed ones; duplicates are dropped before
     * the combined list is ordered by category and label.
     */
    private List<AssessmentFactor> mergeAssessmentFactors(AssessmentResponse rasAssessmentResponse, RiskAssessment precedingRiskAssessment) {
        return ListSorter
            .sort(ListConcatenator
                .concat(AssessmentFactor.class)
                .allOf(precedingRiskAssessment.getAssessmentFactors())
                .allOf(AssessmentFactor.from(rasAssessmentResponse.getAssessmentFactors()).createList())
                .withoutDuplicates()
                .intoNewArrayList())
            .by(AssessmentFactor.Comparators.CategoryAndLabel);
    }

    private void createAndSetQuestionnaire(RiskAssessment currentRiskAssessment, AssessmentResponse assessmentResponse, RiskAssessment precedingRiskAssessment, RiskAssessment processedRiskAssessment) {
        Questionnaire questionnaire = Questionnaire
            .from(assessmentResponse.getQuestionnaire())
            .usingContext(currentRiskAssessment.getLanguage(), precedingRiskAssessment.getQuestionnaire(), processedRiskAssessment.getQuestionnaire())
            .withAssessmentResponse(assessmentResponse)
            .forRiskAssessment(currentRiskAssessment)
            .create();

        currentRiskAssessment.setQuestionnaire(questionnaire);
    }

    /**
     * Two questionnaires are built: the preceding one refreshed with the current response, and a
     * fresh one from the response. Elements new in the fresh one are merged into the refreshed
     * preceding one using the RemoveNumbering and UpdateToken options.
     */
    private void mergeAndSetQuestionnaire(RiskAssessment currentRiskAssessment, AssessmentResponse assessmentResponse, RiskAssessment precedingRiskAssessment, RiskAssessment processedRiskAssessment) {
        Questionnaire updatedPrecedingQuestionnaire = Questionnaire
            .fromPreceding(precedingRiskAssessment.getQuestionnaire())
            .usingContext(processedRiskAssessment.getQuestionnaire())
            .withAssessmentResponse(assessmentResponse)
            .forRiskAssessment(currentRiskAssessment)
            .create();

        Questionnaire assessedQuestionnaire = Questionnaire
            .from(assessmentResponse.getQuestionnaire())
            .usingContext(currentRiskAssessment.getLanguage(), precedingRiskAssessment.getQuestionnaire(), processedRiskAssessment.getQuestionnaire())
            .withAssessmentResponse(assessmentResponse)
            .forRiskAssessment(currentRiskAssessment)
            .create();

        Questionnaire questionnaire = updatedPrecedingQuestionnaire
            .merge(Questionnaire.Merger.Option.RemoveNumbering, Questionnaire.Merger.Option.UpdateToken)
            .newElements().from(assessedQuestionnaire);

        currentRiskAssessment.setQuestionnaire(questionnaire);
    }

    /**
     * The checks run in order and stop at the first failure: product messages, then variable
     * messages, then the questionnaire tree.
     */
    private boolean isValidRasAssessmentResponse(AssessmentResponse rasAssessmentResponse, RiskAssessment precedingRiskAssessment, RiskAssessment processedRiskAssessment) {
        Optional<Message> anyErrorMessage = rasAssessmentResponse
            .getInsuranceProductMessages()
            .values()
            .stream()
            .flatMap(Collection::stream)
            .filter(message -> message.getType() == Message.Type.ERROR)
            .findAny();

        if (anyErrorMessage.isPresent()) {
            return false;
        }

        Map<String, Set<Message>> messages = rasAssessmentResponse.getAssessmentVariableMessages();

        // ERROR messages on variables the response lists as unused are ignored; for example, an
        // error keyed by a scoped variable id that also appears among the unused variables does
        // not make the response invalid.
        if (!messages.isEmpty()) {
            Set<String> unusedAssessmentVariables = rasAssessmentResponse.getUnusedAssessmentVariables().stream().map(AssessmentVariable::getScopedVariableId).collect(Collectors.toSet());

            Optional<Message> anyOtherErrorMessage = messages
                .entrySet()
                .stream()
                .filter(e -> !unusedAssessmentVariables.contains(e.getKey()))
                .flatMap(e -> e.getValue().stream())
                .filter(m -> m.getType() == Message.Type.ERROR)
                .findAny();

            if (anyOtherErrorMessage.isPresent()) {
                return false;
            }
        }

        // Each top-level node is checked with its whole subtree; one failing subtree is enough to
        // reject the response.
        for (QuestionnaireNode<?> rasQuestionnaireNode : rasAssessmentResponse.getQuestionnaire().getNodes()) {
            if (!rasQuestionnaireSubTreeIsValid(rasQuestionnaireNode, precedingRiskAssessment, processedRiskAssessment)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An engine question counts against validity only when it is marked invalid and the matching
     * REST question, looked up in the preceding questionnaire first and then in the processed one,
     * has an answer. An invalid question that is unanswered or found in neither passes.
     */
    private boolean rasQuestionnaireSubTreeIsValid(QuestionnaireNode<?> rasQuestionnaireNode, RiskAssessment precedingRiskAssessment, RiskAssessment processedRiskAssessment) {
        if (rasQuestionnaireNode instanceof com.weldatec.reflex.ras.runtime.api.questionnaire.Question) {
            com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode = (com.weldatec.reflex.ras.runtime.api.questionnaire.Question)rasQuestionnaireNode;

            if (!rasQuestionNode.isValid()) {
                Question<?, ?> restQuestion = precedingRiskAssessment.getQuestionnaire().findQuestion(rasQuestionNode.getId().getId());

                if (restQuestion == null) {
                    restQuestion = processedRiskAssessment.getQuestionnaire().findQuestion(rasQuestionNode.getId().getId());
                }

                if ((restQuestion != null) && (restQuestion.hasAnswer())) {
                    return false;
                }
            }
        }

        // Children are visited for every node, questions included, depth first.
        for (QuestionnaireNode<?> rasQuestionnaireChildNode : rasQuestionnaireNode.getNodes()) {
            if (!rasQuestionnaireSubTreeIsValid(rasQuestionnaireChildNode, precedingRiskAssessment, processedRiskAssessment)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each product's and rider's current messages are reset and stashed under its id so the new
     * messages can be built against them; a rider sharing an id with an earlier entry overwrites
     * that stash entry.
     */
    private void updateProductMessages(AssessmentResponse assessmentResponse, List<Product> products) {
        Map<String, List<ValidationMessage>> productMessagesStash = new HashMap<>();

        products.forEach(product -> {
            productMessagesStash.put(product.getId(), product.resetMessages());
            product.getRiders().forEach(rider -> productMessagesStash.put(rider.getId(), rider.resetMessages()));
        });

        for (Map.Entry<String, Set<Message>> rasMessagesEntry : assessmentResponse.getInsuranceProductMessages().entrySet()) {
            String abstractProductId = rasMessagesEntry.getKey();
            Set<Message> rasMessages = rasMessagesEntry.getValue();

            // Response entries whose id matches no product or rider are skipped.
            Optional<AbstractProduct> restAbstractProduct = findProductOrRider(products, abstractProductId);

            restAbstractProduct.ifPresent(abstractProduct -> abstractProduct.setMessages(ValidationMessage
                .from(rasMessages)
                .usingPrecedingMessages(productMessagesStash.get(abstractProductId))
                .createList()));
        }
    }

    /**
     * Searches each product followed by its riders, in list order, and returns the first with an
     * equal id; a null id matches nothing.
     */
    private Optional<AbstractProduct> findProductOrRider(List<Product> products, String id) {
        if (id == null) {
            return Optional.empty();
        }

        return products
            .stream()
            .flatMap(product -> Stream.concat(Stream.of(product), product.getRiders().stream()))
            .filter(abstractProd -> id.equals(abstractProd.getId()))
            .findFirst();
    }

    /**
     * Only calculated variables accepted by the configured filter are turned into calculated
     * elements, in the response's order.
     */
    private List<CalculatedElement<?>> createCalculatedData(AssessmentResponse assessmentResponse) {
        return assessmentResponse
            .getCalculatedVariables()
            .stream()
            .filter(rasConfigurationProperties.getCalculatedElementFilter().getFilter())
            .map(variable -> CalculatedElementFactories.calculatedElement().from(variable).create())
            .collect(Collectors.toList());
    }
}
