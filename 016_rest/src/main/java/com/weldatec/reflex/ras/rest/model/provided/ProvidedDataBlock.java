/*
 * Models one block of data provided for risk assessment and read from JSON: a required source plus
 * optional products, questionnaire answers, free-form data, links and assessment factors. The
 * fluent setters return the same instance for chaining. questionnaire() also makes this block the
 * provider of the QuestionMap, and @JsonManagedReference marks the field as the forward side of a
 * Jackson parent link. List getters hand back an empty list rather than null. The nested
 * Predicates class gives Guava predicates for filtering blocks by questionnaire, products, factors
 * or source.
 */
package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Predicate;
import com.weldatec.reflex.ras.rest.common.validation.constraint.Required;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;
import com.weldatec.reflex.ras.rest.model.Link;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.AssertFalse;

/**
 * {@link ProvidedDataBlock} is a {@link AbstractMetadataContainingModelObject meta-data containing model object} that represents information
 * provided for the purpose of risk assessment.
 * <p>
 * A {@link ProvidedDataBlock} can contain product data, answers in a {@link QuestionMap}, {@link ProvidedAssessmentFactor provided assessment
 * factors}, further (potentially unstructured) data and links. The {@link #questionnaire(QuestionMap)} function makes this block the provider
 * of the questionnaire.
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ProvidedDataBlock extends AbstractMetadataContainingModelObject implements DataProvider {

    /**
     * The timestamp of this data block.
     */
    @JsonProperty("timestamp")
    private String timestamp;

    /**
     * The source of the data block, which specifies the provenance of the ProvidedDataBlock instance.
     */
    @Required
    @Valid
    @JsonProperty("source")
    private Source source;

    /**
     * Product data including optional rider data.
     */
    @JsonProperty("products")
    private ProductMap products;

    /**
     * getLinks() hands this out only as an unmodifiable view, or as an empty list when the field
     * is null.
     */
    @JsonProperty("links")
    @JsonPropertyDescription("hypermedia links")
    private List<Link> links;

    /**
     * The provided answers, mapped by question ID.
     */
    @JsonProperty("questionnaire")
    @JsonManagedReference("provider")
    private QuestionMap questionnaire;

    /**
     * Further provided data to be used for risk assessment.
     */
    @JsonProperty("data")
    private Map<String, ?> data;

    /**
     * Explicitly provided assessment factor IDs and categories.
     */
    @JsonPropertyDescription("Provided data that is to be used to automatically add assessment factors to a risk profile when performing a risk assessment.")
    @JsonProperty("assessmentFactors")
    private LinkedList<ProvidedAssessmentFactor> assessmentFactors;

    /**
     * Bean Validation reports a violation when this returns true, so a block passes only if it has
     * no RAS metadata or that metadata has no "answerMode" key.
     */
    @AssertFalse(message = "{reflex.ras.rest.validation.constraints.NoAnswerModeSpecified.message}")
    public boolean isAnswerModeSpecified() {
        // A null result means the block carries no RAS metadata at all, which counts as no answer
        // mode.
        Map<String, Object> rasMetaData = getMetadata(MetadataNamespace.RAS);
        if (rasMetaData == null) {
            return false;
        } else {
            return rasMetaData.containsKey("answerMode");
        }
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public Source getSource() {
        return source;
    }

    public ProvidedDataBlock source(Source source) {
        this.source = source;
        return this;
    }

    /**
     * Appends to any factors already present instead of replacing them, so two calls with lists of
     * 2 and 3 factors leave 5. The list is created on first use, and a null argument makes addAll
     * throw a NullPointerException.
     */
    public ProvidedDataBlock assessmentFactors(List<ProvidedAssessmentFactor> assessmentFactors) {
        if (this.assessmentFactors == null) {
            this.assessmentFactors = new LinkedList<>();
        }
        this.assessmentFactors.addAll(assessmentFactors);
        return this;
    }

    public ProductMap getProducts() {
        return products;
    }

    /**
     * A null map and an empty map count alike; HasProductsPredicate delegates to this check.
     */
    public boolean hasProducts() {
        return products != null && !products.isEmpty();
    }

    public ProvidedDataBlock products(ProductMap products) {
        this.products = products;
        return this;
    }

    public QuestionMap getQuestionnaire() {
        return questionnaire;
    }

    /**
     * setProvider is called on the argument, so passing null assigns the field and then throws a
     * NullPointerException.
     */
    public ProvidedDataBlock questionnaire(QuestionMap questionnaire) {
        this.questionnaire = questionnaire;
        // make this instance the provider of the questionnaire:
        this.questionnaire.setProvider(this);
        return this;
    }

    public Map<String, ?> getData() {
        return data;
    }

    /**
     * When factors exist, the live list is returned, so a caller's changes affect this block.
     * Otherwise an immutable empty list is returned, which keeps callers such as
     * HasAssessmentFactorsPredicate free of null checks.
     */
    public List<ProvidedAssessmentFactor> getAssessmentFactors() {
        if (assessmentFactors == null) {
            return Collections.emptyList();
        } else {
            return assessmentFactors;
        }
    }

    public List<Link> getLinks() {
        if (links == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(links);
    }

    /**
     * The has-predicates are stateless and shared through static fields, and each with-method
     * returns the same instance as its has-counterpart.
     */
    public static final class Predicates {

        private static final Predicate<ProvidedDataBlock> hasQuestionnairePredicate = new HasQuestionnairePredicate();

        private static final Predicate<ProvidedDataBlock> hasProductsPredicate = new HasProductsPredicate();

        private static final Predicate<ProvidedDataBlock> hasAssessmentFactorsPredicate = new HasAssessmentFactorsPredicate();

        public static Predicate<ProvidedDataBlock> hasQuestionnaire() {
            return hasQuestionnairePredicate;
        }

        public static Predicate<ProvidedDataBlock> withQuestionnaire() {
            return hasQuestionnaire();
        }

        public static Predicate<ProvidedDataBlock> hasProducts() {
            return hasProductsPredicate;
        }

        public static Predicate<ProvidedDataBlock> withProducts() {
            return hasProducts();
        }

        public static Predicate<ProvidedDataBlock> hasAssessmentFactors() {
            return hasAssessmentFactorsPredicate;
        }

        public static Predicate<ProvidedDataBlock> withAssessmentFactors() {
            return hasAssessmentFactors();
        }

        /**
         * Builds a new predicate on each call. Only id and type are compared, not additional
         * properties, and expectedSource must be non-null because its getters are called directly.
         */
        public static Predicate<ProvidedDataBlock> withSource(Source expectedSource) {
            return new HasSourcePredicate(expectedSource);
        }

        public static Predicate<ProvidedDataBlock> withSource(String expectedSourceId, String expectedSourceType) {
            return new HasSourcePredicate(new Source(expectedSourceId, expectedSourceType));
        }

        public static final class HasQuestionnairePredicate implements Predicate<ProvidedDataBlock> {

            @Override
            public boolean apply(ProvidedDataBlock providedDataBlock) {
                QuestionMap questionnaire = providedDataBlock.getQuestionnaire();
                // A questionnaire that is present but empty counts as absent.
                return questionnaire != null && !questionnaire.isEmpty();
            }
        }

        public static final class HasProductsPredicate implements Predicate<ProvidedDataBlock> {

            @Override
            public boolean apply(ProvidedDataBlock providedDataBlock) {
                return providedDataBlock.hasProducts();
            }
        }

        public static final class HasAssessmentFactorsPredicate implements Predicate<ProvidedDataBlock> {

            @Override
            public boolean apply(ProvidedDataBlock providedDataBlock) {
                return !providedDataBlock.getAssessmentFactors().isEmpty();
            }
        }

        public static final class HasSourcePredicate implements Predicate<ProvidedDataBlock> {

            private final Source expectedSource;

            private HasSourcePredicate(Source expectedSource) {
                this.expectedSource = expectedSource;
            }

            @Override
            public boolean apply(ProvidedDataBlock providedDataBlock) {
                Source source = providedDataBlock.getSource();
                // A block without a source never matches, whatever source is expected.
                if (source == null) {
                    return false;
                } else {
                    // Objects.equals lets null values match each other, so an expected source of
                    // (null, "RAS") matches a block source of (null, "RAS").
                    return Objects.equals(this.expectedSource.getId(), source.getId()) && Objects.equals(this.expectedSource.getType(), source.getType());
                }
            }
        }
    }

}
