/*
 * Holds one risk assessment as it is exchanged over REST: its language, products, questionnaire,
 * assessment factors, provided and calculated data blocks, result, links, conversation id and
 * metadata, all read and written by Jackson. The derived `completed` and `assignedToCompleted`
 * flags are computed on each read from the answer states of the questionnaire's questions.
 * Instances come from the public constructor or from the Builder through the private constructor,
 * and both bind the questionnaire back to its owning assessment, as `setQuestionnaire` does on
 * replacement. `Converter` turns the assessment into a core assessment request, and
 * `SelectProductsAndRiders` flattens products with their riders and filters them.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.rest.common.validation.ValidatedProperty;
import com.weldatec.reflex.ras.rest.common.validation.constraint.Required;
import com.weldatec.reflex.ras.rest.common.validation.group.ProductsRequired;
import com.weldatec.reflex.ras.rest.common.validation.group.ValidAssessmentRequired;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElement;
import com.weldatec.reflex.ras.rest.model.provided.ProductMap;
import com.weldatec.reflex.ras.rest.model.provided.ProductMapCollection;
import com.weldatec.reflex.ras.rest.model.provided.ProvidedAssessmentFactor;
import com.weldatec.reflex.ras.rest.model.provided.ProvidedDataBlock;
import com.weldatec.reflex.ras.rest.model.provided.QuestionMap;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.Valid;
import javax.validation.constraints.AssertTrue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data model for risk assessments.
 *
 */
@JsonIgnoreProperties(value = "completed", // Serialized but not deserialized
        allowGetters = true)
public final class RiskAssessment extends AbstractMetadataContainingModelObject {

    @JsonPropertyDescription("The language to be used for this risk assessment.")
    @JsonProperty
    @Required
    private Language language;
    @JsonPropertyDescription("A flag, indicating if this risk assessment is valid.")
    @JsonProperty
    @AssertTrue(groups = ValidAssessmentRequired.class, message = "{reflex.ras.rest.validation.constraints.IsTrue.message}")
    private boolean valid = true;
    @JsonPropertyDescription("")
    @JsonProperty("links")
    private final List<Link> links = new ArrayList<>();
    @JsonPropertyDescription("The products to be considered when assessing risks.")
    @JsonProperty
    private final List<Product> products = new ArrayList<>();
    @JsonPropertyDescription("The questionnaire containing questions and structural elements for this risk assessment.")
    @JsonProperty
    @JsonManagedReference("riskAssessment")
    @Valid
    private Questionnaire questionnaire = new Questionnaire();
    @JsonPropertyDescription("The assessment factors that were identified during a risk assessment.")
    @JsonProperty("assessmentFactors")
    private final List<AssessmentFactor> assessmentFactors = new ArrayList<>();
    @JsonPropertyDescription("The result of a risk assessment.")
    @JsonProperty("results")
    private AssessmentResult result;
    @Valid
    @JsonProperty("provided")
    private final List<ProvidedDataBlock> providedData = new ArrayList<>();
    @JsonProperty("calculated")
    private final List<CalculatedElement<?>> calculatedData = new ArrayList<>();
    /**
     * The public constructor fills this with a random UUID string, so a freshly created assessment
     * never starts with a null id.
     */
    @JsonPropertyDescription("The unique of the conversation. Can be used to track the state of a "
            + "risk assessment accross several request response cycles. Once the conversationId is "
            + "set by RAS REST, this value will not change in subsequent requests.")
    @JsonProperty("conversationId")
    private String conversationId;

    /**
     * Builder to help with "many" constructor parameters.
     */
    static class Builder {

        /**
         * Language, metaTag, metaValue and conversationId must all be non-null when `build()`
         * runs, or the private constructor throws `NullPointerException`.
         */
        private Language language;
        private AbstractMetadataContainingModelObject.MetadataNamespace metaTag;
        /**
         * Starts as an empty map, so leaving `withMetaValue` uncalled passes the non-null check;
         * passing null to `withMetaValue` does not.
         */
        private Map<String, Object> metaValue = new HashMap<>();
        private boolean valid;
        /**
         * Unlike the other list setters, `withLinks` appends to this list instead of replacing it,
         * so repeated calls accumulate links.
         */
        private List<Link> links = new ArrayList<>();
        /**
         * Replaced wholesale by `withProducts`; the constructor copies the element references into
         * the assessment's own list.
         */
        private List<Product> products = new ArrayList<>();
        private Map<String, Object> metadata;
        private AssessmentResult result;
        private Questionnaire questionnaire;
        private List<AssessmentFactor> assessmentFactors = new ArrayList<>();
        private List<ProvidedDataBlock> providedData = new ArrayList<>();
        private List<CalculatedElement<?>> calculatedData = new ArrayList<>();
        private String conversationId;

        /**
         * Fails with `NullPointerException` if metaTag, metaValue, language or conversationId was
         * left unset or set to null.
         */
        RiskAssessment build() {
            return new RiskAssessment(this);
        }

        protected Builder withLanguage(Language language) {
            this.language = language;
            return this;
        }

        public Builder withMetaTag(AbstractMetadataContainingModelObject.MetadataNamespace metaTag) {
            this.metaTag = metaTag;
            return this;
        }

        public Builder withMetaValue(Map<String, Object> metaValue) {
            this.metaValue = metaValue;
            return this;
        }

        public Builder withValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder withLinks(List<Link> links) {
            this.links.addAll(links);
            return this;
        }

        public Builder withProducts(List<Product> products) {
            this.products = products;
            return this;
        }

        public Builder withMetadata(Map<String, Object> metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder withResult(AssessmentResult result) {
            this.result = result;
            return this;
        }

        public Builder withQuestionnaire(Questionnaire questionnaire) {
            this.questionnaire = questionnaire;
            return this;
        }

        public Builder withAssessmentFactors(List<AssessmentFactor> assessmentFactors) {
            this.assessmentFactors = assessmentFactors;
            return this;
        }

        public Builder withProvidedData(List<ProvidedDataBlock> providedData) {
            this.providedData = providedData;
            return this;
        }

        public Builder withCalculatedData(List<CalculatedElement<?>> calculatedData) {
            this.calculatedData = calculatedData;
            return this;
        }

        public Builder withConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }
    }

    public RiskAssessment() {
        questionnaire.setRiskAssessment(this);
        conversationId = UUID.randomUUID().toString(); // Until one is set by RASREST
    }

    /**
     * Requires a fully populated builder; every list is copied element by element into the final
     * lists declared on the class, so later changes to the builder's lists do not reach this
     * object.
     */
    private RiskAssessment(Builder builder) {
        Objects.requireNonNull(builder.metaTag);
        Objects.requireNonNull(builder.metaValue);
        Objects.requireNonNull(builder.language);
        Objects.requireNonNull(builder.conversationId);

        // `setMetadata` runs before `addMetadata`, so the namespace entry from metaTag and
        // metaValue is applied after the bulk metadata is installed.
        this.setMetadata(builder.metadata);
        this.addMetadata(builder.metaTag, builder.metaValue);
        this.language = builder.language;
        this.valid = builder.valid;
        this.products.addAll(builder.products);
        this.assessmentFactors.addAll(builder.assessmentFactors);
        this.providedData.addAll(builder.providedData);
        this.calculatedData.addAll(builder.calculatedData);
        this.conversationId = builder.conversationId;
        this.links.addAll(builder.links);
        this.result = builder.result;
        // Binding happens before the children are copied, so the added child elements go into a
        // questionnaire that already knows its owning assessment.
        this.questionnaire.setRiskAssessment(this);
        // Copies the child elements of the given questionnaire into this one.
        if (builder.questionnaire != null) {
            // The builder's questionnaire is never adopted as a whole. Its children are moved into
            // the questionnaire created by the field initializer, which is bound to this
            // assessment above.
            this.questionnaire.addChildElements(builder.questionnaire.getChildElements());
        }

    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Returns a read-only view, not a snapshot: later changes made through `setLinks` show up in a
     * view obtained earlier.
     */
    public List<Link> getLinks() {
        return Collections.unmodifiableList(this.links);
    }

    public List<Product> getProducts() {
        return Collections.unmodifiableList(this.products);
    }

    public boolean isValid() {
        return valid;
    }

    public List<ProvidedDataBlock> getProvidedData() {
        return Collections.unmodifiableList(this.providedData);
    }

    public List<AssessmentFactor> getAssessmentFactors() {
        return Collections.unmodifiableList(this.assessmentFactors);
    }

    public List<CalculatedElement<?>> getCalculatedData() {
        return Collections.unmodifiableList(this.calculatedData);
    }

    public String getConversationId() {
        return conversationId;
    }

    public AssessmentResult getResult() {
        return result;
    }

    /**
     * Package-private, so only code in this package can replace the id that the constructor
     * generated.
     */
    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setResult(AssessmentResult result) {
        this.result = result;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLinks(List<Link> links) {
        this.links.clear();
        this.links.addAll(links);
    }

    public void addAssessmentFactor(AssessmentFactor assessmentFactor) {
        this.assessmentFactors.add(assessmentFactor);
    }

    /**
     * A null argument just empties the list; contrast with `setLinks`, which passes its argument
     * straight to `addAll`.
     */
    public void setAssessmentFactors(List<AssessmentFactor> assessmentFactors) {
        this.assessmentFactors.clear();
        if (assessmentFactors != null) this.assessmentFactors.addAll(assessmentFactors);
    }

    public void clearAssessmentFactors() {
        this.assessmentFactors.clear();
    }

    public void setCalculatedData(List<CalculatedElement<?>> calculatedData) {
        this.calculatedData.clear();
        if (calculatedData != null) this.calculatedData.addAll(calculatedData);
    }

    public KnowledgeBaseInfo getKnowledgeBaseInfo() {
        return getMetadataInfo(MetadataNamespace.RAS, KnowledgeBaseInfo.class);
    }

    @JsonGetter("completed")
    @JsonPropertyDescription("A flag, indicating if this risk assessment is completed.")
    public boolean isCompleted() {
        // An assessment flagged invalid is never complete, whatever the state of its answers.
        if (!this.isValid()) return false;

        // Answer states outside these three count as complete. For example, a questionnaire whose
        // questions are all in other states yields true, and so does a questionnaire with no
        // questions at all.
        EnumSet<QuestionAnswerState> answerStatesCausingIncompletion = EnumSet.of(
                QuestionAnswerState.Invalid,
                QuestionAnswerState.Incomplete,
                QuestionAnswerState.Missing);
        // Returns false on the first question found in one of the blocking states; every question
        // from `getAllQuestions` is checked, whether or not it is assigned.
        for (Question<?, ? extends QuestionConstraints> question: questionnaire.getAllQuestions()) {
            if ( answerStatesCausingIncompletion.contains(question.getAnswerState()) )
                return false;
        }
        return true;
    }

    @JsonGetter("assignedToCompleted")
    @JsonPropertyDescription("A map of every assignedTo tag and "
            + "the respective completed state of questions tagged with it (true or false).")
    public Map<String, Boolean> getAssignedToCompleted() {
        // Built in two passes over all questions. The first puts true for each distinct non-null
        // `assignedTo` tag and the second overwrites with false wherever a question with that tag
        // is Invalid, Incomplete or Missing. Example: A(tag x, Missing), B(tag x, other state),
        // C(tag y, other state) gives {x=false, y=true}. Questions without a tag are left out, and
        // the `valid` flag is not consulted.
        Map<String, Boolean> assignedToCompleted = new HashMap<>();
        EnumSet<QuestionAnswerState> answerStatesCausingIncompletion = EnumSet.of(
                QuestionAnswerState.Invalid,
                QuestionAnswerState.Incomplete,
                QuestionAnswerState.Missing);

        // Initialize the set of assignees (roles)
        questionnaire.getAllQuestions().stream()
                .filter(q -> (q.getAssignedTo() != null))
                .forEach(q -> {
                    // The `containsKey` check keeps the first pass from touching existing keys, so
                    // it only seeds true values.
                    String assignedTo = q.getAssignedTo();
                    if (!assignedToCompleted.containsKey(assignedTo)) {
                        assignedToCompleted.put(assignedTo, true);
                    }
                });

        // Check for incomplete questions
        questionnaire.getAllQuestions().stream()
                .filter(q -> (q.getAssignedTo() != null))
                .filter(q -> answerStatesCausingIncompletion.contains(q.getAnswerState()))
                .forEach(q -> assignedToCompleted.put(q.getAssignedTo(), false));
        return assignedToCompleted;
    }

    /**
     * Rebinds the new questionnaire to this assessment; a null argument fails at the
     * `setRiskAssessment` call.
     */
    void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
        this.questionnaire.setRiskAssessment(this);
    }

    public void setKnowledgeBaseInfo(KnowledgeBaseInfo knowledgeBaseInfo) {
        this.setMetadataInfo(MetadataNamespace.RAS, knowledgeBaseInfo);
    }

    /**
     * Matches by exact id equality. With a null id the result is null, as it is when no product
     * matches.
     */
    public Product findProduct(String productId) {
        if (productId == null) return null;
        // If several products share the id, `findAny` does not fix which of them is returned.
        return products.stream().filter(p -> productId.equals(p.getId())).findAny().orElse(null);
    }

    public Product getProduct(String productId) {
        return findProduct(productId);
    }

    public void addProduct(Product product) {
        this.products.add(product);
    }

    /**
     * Same lookup rule as `findProduct`: a null id or no match gives null, and with duplicate ids
     * `findAny` picks any one of them.
     */
    public AssessmentFactor getAssessmentFactor(final String assessmentFactorId) {
        if (assessmentFactorId == null) return null;
        return assessmentFactors.stream().filter(af -> assessmentFactorId.equals(af.getId()))
                .findAny().orElse(null);
    }

    /**
     * Returns this assessment so calls can be chained; a null argument leaves the product list
     * empty.
     */
    public RiskAssessment replaceProducts(List<Product> products) {
        this.products.clear();
        if (products != null) {
            this.products.addAll(products);
        }
        return this;
    }

    public RiskAssessment removeAssessmentFactors() {
        assessmentFactors.clear();
        return this;
    }

    public RiskAssessment removeResult() {
        this.result = null;
        return this;
    }

    public RiskAssessment addProvidedData(ProvidedDataBlock providedDataBlock) {
        this.providedData.add(providedDataBlock);
        return this;
    }

    /**
     * `removeAll` compares with `equals` and drops every occurrence of each given block, not just
     * the first.
     */
    public RiskAssessment removeProvidedData(List<ProvidedDataBlock> providedData) {
        if (providedData != null) this.providedData.removeAll(providedData);
        return this;
    }

    /**
     * `List.remove(Object)` drops only the first block equal to the argument.
     */
    public RiskAssessment removeProvidedData(ProvidedDataBlock providedData) {
        if (providedData != null) this.providedData.remove(providedData);
        return this;
    }

    /**
     * The predicates are combined with AND. Called with no predicates, `findProvidedData` returns
     * every block, so all provided data is removed.
     */
    @SafeVarargs
    public final RiskAssessment removeProvidedData(Predicate<ProvidedDataBlock>... predicates) {
        removeProvidedData(findProvidedData(predicates));
        return this;
    }

    /**
     * Collects the matches into a new list, so the caller can remove them from `providedData`
     * afterward without changing the list the stream is still reading.
     */
    @SafeVarargs
    private final List<ProvidedDataBlock> findProvidedData(Predicate<ProvidedDataBlock>... predicates) {
        // Streams over the read-only view of `providedData`, so filtering cannot modify the
        // underlying list.
        Stream<ProvidedDataBlock> iterableProvidedData = getProvidedData().stream();
        for (Predicate<ProvidedDataBlock> predicate : predicates) {
            iterableProvidedData = iterableProvidedData.filter(predicate);
        }
        // With an empty predicate array no filter is applied and every block is returned, in list
        // order.
        return iterableProvidedData
                .collect(Collectors.toList());
    }

    /**
     * Evaluated only when the `ProductsRequired` group is validated, and a failure is reported
     * against the `products` property.
     */
    @AssertTrue(groups = ProductsRequired.class, message = "{reflex.ras.rest.validation.constraints.Required.message}")
    @ValidatedProperty("products")
    public boolean isProductsOrProvidedProductsPresent() {
        // True when there is at least one direct product or at least one provided data block that
        // matches the `withProducts` predicate. For example, no direct products plus one such
        // block gives true.
        return !this.products.isEmpty() || !findProvidedData(ProvidedDataBlock.Predicates.withProducts()).isEmpty();
    }

    /**
     * Adds one `ProductMap` per matching block, without merging them, and keeps the blocks' order.
     */
    public ProductMapCollection collectProvidedProducts() {
        List<ProductMap> providedProducts = new ArrayList<>();
        for (ProvidedDataBlock providedDataBlock : findProvidedData(ProvidedDataBlock.Predicates.withProducts())) {
            providedProducts.add(providedDataBlock.getProducts());
        }

        return new ProductMapCollection(providedProducts);
    }

    /**
     * Flattens the factors: every factor of every matching block is added into one list, unlike
     * products and questionnaires, which stay one entry per block.
     */
    public List<ProvidedAssessmentFactor> collectProvidedAssessmentFactors() {
        List<ProvidedAssessmentFactor> providedAssessmentFactors = new ArrayList<>();
        for (ProvidedDataBlock providedDataBlock :
                findProvidedData(ProvidedDataBlock.Predicates.withAssessmentFactors())) {
            providedAssessmentFactors.addAll(providedDataBlock.getAssessmentFactors());
        }
        return providedAssessmentFactors;
    }

    /**
     * Adds one `QuestionMap` per block matched by `withQuestionnaire`, in block order.
     */
    public List<QuestionMap> collectProvidedQuestionnaires() {
        List<QuestionMap> providedQuestionnaires = new ArrayList<>();
        for (ProvidedDataBlock providedDataBlock : findProvidedData(ProvidedDataBlock.Predicates.withQuestionnaire())) {
            providedQuestionnaires.add(providedDataBlock.getQuestionnaire());
        }
        return providedQuestionnaires;
    }

    /**
     * Creates a deep clone of this risk assessment using
     * Java Object Serialization and returns it.
     *
     * If that fails, a JSON serialization is applied as
     * a fallback.
     *
     * @return deep clone of this risk assessment
     */
    @Deprecated
    public RiskAssessment copy() {
        RiskAssessment copy = null;

        // Round-trips the whole object graph through Java serialization into a byte array and
        // back, which yields a new, independent graph.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(this);
                out.flush();
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            try (ObjectInputStream in = new ObjectInputStream(bis)) {
                copy = (RiskAssessment) in.readObject();
            }

            return copy;
        } catch (IOException | ClassNotFoundException e) {
            // A graph member that is not `Serializable` raises `NotSerializableException`, an
            // `IOException`, and so lands in this fallback path.
            Logger log = LoggerFactory.getLogger(RiskAssessment.class);
            log.warn("Could not copy risk assessment using Java (de-)serialization. Using JSON "
                    + "(de-)serialization instead.", e);
            // The result of `deepCopy` is cast to `RiskAssessment`.
            return (RiskAssessment) this.deepCopy();
        }
    }

    /**
     * Products are listed before their riders, and filters are added to the returned selector
     * before `list()` is called.
     */
    public SelectProductsAndRiders findProductsAndRiders() {
        return new SelectProductsAndRiders(getProducts());
    }

    /**
     * Each call returns a new `Converter` bound to this assessment; it copies no state.
     */
    public Converter convert() {
        return new Converter(this);
    }

    /**
     * Maps the REST model onto the core assessment request. The identifiers it produces come from
     * the ids of products and riders, and the assessment factors and questions are handed to their
     * own converters.
     */
    public static final class Converter implements ModelConverter<RiskAssessment> {

        private final RiskAssessment restRiskAssessment;

        private Converter(RiskAssessment restRiskAssessment) {
            this.restRiskAssessment = restRiskAssessment;
        }

        /**
         * The knowledge base id comes from the RAS metadata namespace and the language from the
         * `language` field. A missing knowledge base info or language raises a
         * `NullPointerException` there, which is wrapped like every other runtime failure in this
         * method.
         */
        public com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest toRASAssessmentRequest() {
            try {
                com.weldatec.reflex.ras.api.assessment.DefaultAssessmentRequest rasAssessmentRequest =
                        new com.weldatec.reflex.ras.api.assessment.DefaultAssessmentRequest(
                                this.restRiskAssessment.getKnowledgeBaseInfo().convert().toRASKnowledgeBaseId(),
                                this.restRiskAssessment.getLanguage().convert().toRASLanguage()
                        );

                // For each product, the product id is registered first and then reused as the key
                // for all of its riders.
                for (com.weldatec.reflex.ras.rest.model.Product restProduct : this.restRiskAssessment.getProducts()) {
                    com.weldatec.reflex.ras.api.assessment.Identifier<com.weldatec.reflex.ras.api.product.InsuranceProduct>
                            rasProductId =
                            new com.weldatec.reflex.ras.api.assessment.Identifier<>(
                                    restProduct.getId(),
                                    com.weldatec.reflex.ras.api.product.InsuranceProduct.class
                            );
                    rasAssessmentRequest.addInsuranceProduct(rasProductId);

                    // Riders are typed as `InsuranceProduct` identifiers too; only the `addRider`
                    // call with the parent id sets them apart from top-level products.
                    for (com.weldatec.reflex.ras.rest.model.Rider restRider : restProduct.getRiders()) {
                        com.weldatec.reflex.ras.api.assessment.Identifier<com.weldatec.reflex.ras.api.product.InsuranceProduct>
                                rasRiderId =
                                new com.weldatec.reflex.ras.api.assessment.Identifier<>(
                                        restRider.getId(),
                                        com.weldatec.reflex.ras.api.product.InsuranceProduct.class
                                );
                        rasAssessmentRequest.addRider(rasProductId, rasRiderId);
                    }
                }

                // Factors are converted in list order through each factor's own converter.
                for (com.weldatec.reflex.ras.rest.model.AssessmentFactor restAssessmentFactor :
                        this.restRiskAssessment.getAssessmentFactors()) {

                    rasAssessmentRequest.addAssessmentFactor(restAssessmentFactor.convert().toRASAssessmentFactor());
                }

                com.weldatec.reflex.ras.rest.model.Questionnaire restQuestionnaire = this.restRiskAssessment.getQuestionnaire();
                // The questionnaire token is passed through unchanged, and then each question from
                // `getAllQuestions` becomes one assessment variable.
                rasAssessmentRequest.setQuestionnaireToken(restQuestionnaire.getToken());
                for (com.weldatec.reflex.ras.rest.model.Question<?, ?> restQuestion : restQuestionnaire.getAllQuestions()) {
                    rasAssessmentRequest.addAssessmentVariable(restQuestion.convert().toRASAssessmentVariable());
                }

                return rasAssessmentRequest;
            } catch (RuntimeException e) {
                // Any `RuntimeException` from the steps above is rethrown as a
                // `ModelConversionException` that carries the source assessment and the original
                // cause.
                throw new ModelConversionException(restRiskAssessment, e);
            }
        }
    }

    /**
     * Filters the flattened list of products and riders; the predicates are combined with AND, and
     * with none added `list()` returns every candidate.
     */
    public static final class SelectProductsAndRiders {

        /**
         * Built once in the constructor from the products given to it; the product list passed in
         * is not read again.
         */
        private final List<AbstractProduct> candidateProductsAndRiders;
        private final List<Predicate<AbstractProduct>> predicates = new ArrayList<>();

        /**
         * Order is product, then its riders, then the next product. For example, P1 with riders R1
         * and R2 followed by P2 gives [P1, R1, R2, P2].
         */
        private SelectProductsAndRiders(final Collection<Product> candidateProducts) {
            this.candidateProductsAndRiders = new ArrayList<>();
            for (Product product : candidateProducts) {
                this.candidateProductsAndRiders.add(product);
                this.candidateProductsAndRiders.addAll(product.getRiders());
            }
        }

        /**
         * Each call appends another copy of the same predicate; repeated calls select the same
         * elements.
         */
        public SelectProductsAndRiders withValidationError() {
            predicates.add(AbstractProduct.Predicates.hasValidationError());
            return this;
        }

        /**
         * Builds a fresh stream on each call, so `list()` can be called repeatedly and again after
         * more predicates are added.
         */
        public List<AbstractProduct> list() {
            Stream<AbstractProduct> filteredProductsAndRiders = candidateProductsAndRiders.stream();
            for (Predicate<AbstractProduct> predicate : predicates) {
                filteredProductsAndRiders = filteredProductsAndRiders.filter(predicate);
            }
            return filteredProductsAndRiders.collect(Collectors.toList());
        }
    }
}
