package com.weldatec.reflex.ras.rest.model.provided;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map of answers using a "[productId or riderId].[attributeId] =&#62; [value]" mapping when created from a {@link ProductMap}.
 */
public class QuestionMap extends DataMap<AnswerData> {

    /**
     * Static factory function for creating a {@link QuestionMap} from product data.
     *
     * @param productConfiguration a {@link ProductMap} for the {@link QuestionMap} to be created
     *
     * @return a {@link ProductQuestionsFactory} object to work on
     */
    public static ProductQuestionsFactory from(ProductMap productConfiguration) {
        // Returns a factory so that the map is built only when create() is called.
        return new ProductQuestionsFactory(productConfiguration);
    }

    /**
     * Returns all question identifiers as an unmodifiable set.
     *
     * @return the question identifiers.
     */
    public Set<String> getAllQuestionIds() {
        // A live read-only view, so later additions to the map show up in it.
        return Collections.unmodifiableSet(keySet());
    }

    /**
     * Returns the {@link AnswerData} for the given question identifier, or {@code null}.
     *
     * @param questionId the question ID to retrieve the matching answer for
     *
     * @return the answer for the question
     */
    public AnswerData getAnswerFor(String questionId) {
        return get(questionId);
    }

    /**
     * Returns all answers in a new {@link ArrayList}.
     *
     * @return the answers
     *
     * @see #values()
     */
    public Collection<AnswerData> allAnswers() {
        return new ArrayList<>(values()); // from base class
    }

    /**
     * Returns an unmodifiable view of all entries of this map.
     *
     * @return the entries
     *
     * @see #values()
     * @see #allAnswers()
     */
    public Set<Map.Entry<String, AnswerData>> entries() {
        return Collections.unmodifiableSet(entrySet()); // from base class
    }

    /**
     * Adds an answer to the {@link QuestionMap}.
     *
     * @param questionId the question identifier
     * @param answerValue the raw answer value
     */
    public void add(String questionId, Object answerValue) {
        put(questionId, new AnswerData(answerValue));
    }

    /**
     * Adds an answer to the {@link QuestionMap}.
     *
     * @param questionId the question identifier
     * @param answerData an instance of {@link AnswerData}
     */
    public void add(String questionId, AnswerData answerData) {
        put(questionId, answerData);
    }

    public boolean hasInvalidAnswers() {
        for(AnswerData answer : values()) {
            // Stops at the first answer with an error. A null answer in the map would throw a
            // NullPointerException.
            if(answer.hasErrorMessage()) {
                return true;
            }
        }
        return false;
    }

    public List<AnswerData> getInvalidAnswers() {
        List<AnswerData> invalidAnswers = new ArrayList<>();
        for(AnswerData answer : values()) {
            if(answer.hasErrorMessage()) {
                invalidAnswers.add(answer);
            }
        }
        return invalidAnswers;
    }

    public static final class ProductQuestionsFactory {

        private final ProductMap productConfiguration;

        private ProductQuestionsFactory(ProductMap productConfiguration) {
            this.productConfiguration = productConfiguration;
        }

        public QuestionMap create() {
            QuestionMap questionnaire = new QuestionMap();
            // When a product and a rider share an ID and an attribute ID, the answer added later
            // replaces the earlier one.
            for(ProductData productData : productConfiguration.all()) {
                final String productId = productData.getProductId();
                // answers for product questions
                if(productData.hasAttributes()) {
                    for(ProductAttributeValue productAttribute : productData.getAttributes().all()) {
                        // Product questions are keyed "productId.attributeId"; for example, "P1"
                        // with "age" gives "P1.age".
                        String questionId = productId + "." + productAttribute.getAttributeId();
                        questionnaire.add(questionId, productAttribute.getValue());
                    }
                }
                // answers for rider questions
                if(productData.hasRiders()) {
                    for(RiderData riderData : productData.getRiders().all()) {
                        final String riderId = riderData.getRiderId();
                        if(riderData.hasAttributes()) {
                            for(ProductAttributeValue riderAttribute : riderData.getAttributes().all()) {
                                // Rider questions use the rider ID alone as prefix, not the
                                // product ID, so the same rider under two products collides.
                                String questionId = riderId + "." + riderAttribute.getAttributeId();
                                questionnaire.add(questionId, riderAttribute.getValue());
                            }
                        }
                    }
                }
            }
            return questionnaire;
        }
    }
}
