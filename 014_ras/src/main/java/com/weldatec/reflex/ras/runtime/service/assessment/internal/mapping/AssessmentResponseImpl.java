/*
 * A mutable result holder for one assessment run. The service fills it through the add and set
 * methods and reads it back through the AssessmentResponse getters. Messages are kept in two maps,
 * one keyed by assessment variable id and one by insurance product id. isFinal combines those
 * messages with the questionnaire that setQuestionnaire attached: the run is final only when no
 * message is an ERROR and every required question has a value. That makes setQuestionnaire a
 * precondition for isFinal and hasUnansweredQuestions.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.mapping;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.LabeledIdentifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.result.ProductSet;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.product.QuestionScenario;
import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentResponse;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire.QuestionnaireImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AssessmentResponseImpl implements AssessmentResponse {

    private final KnowledgeBaseId knowledgeBaseId;
    private final ProductSet productSet;
    private final List<AssessmentVariable> nextAssessmentVariables = new ArrayList<>();
    private final List<AssessmentVariable> requiredAssessmentVariables = new ArrayList<>();
    private final List<AssessmentFactor> assessmentFactors = new ArrayList<>();
    private final LabeledIdentifier<QuestionScenario> selectedQuestionScenario;
    private final List<AssessmentVariable> usedAssessmentVariables;
    private final List<AssessmentVariable> unusedAssessmentVariables;
    /**
     * Each id maps to a set, so a message equal to one already stored under the same id is kept
     * only once.
     */
    private final Map<String, Set<Message>> assessmentVariableMessages = Maps.newHashMap();
    private final Map<String, Set<Message>> insuranceProductMessages = Maps.newHashMap();

    /**
     * Replaced as a whole by setCalculatedVariables rather than appended to.
     */
    private Collection<AssessmentVariable> calculatedVariables = new LinkedList<>();
    private QuestionnaireImpl questionnaire;
    private Language language;

    private LinkedHashSet<InsuranceProduct> selectedInsuranceProducts = new LinkedHashSet<>();

    /**
     * The knowledge base id and the question scenario must be non-null. productSet is stored
     * unchecked and may be null.
     */
    public AssessmentResponseImpl(KnowledgeBaseId knowledgeBaseId, LabeledIdentifier<QuestionScenario> selectedQuestionScenario, ProductSet productSet) {
        this.knowledgeBaseId = Objects.requireNonNull(knowledgeBaseId, "'knowledgeBaseId' must not be null");
        this.selectedQuestionScenario = Objects.requireNonNull(selectedQuestionScenario, "Selected question scenario must not be null");
        this.productSet = productSet;
        usedAssessmentVariables = Lists.newArrayList();
        unusedAssessmentVariables = Lists.newArrayList();
    }

    @Override
    public ProductSet getProductSet() {
        return productSet;
    }

    @Override
    public List<AssessmentVariable> getNextAssessmentVariables() {
        // Read-only view over the live list, so later calls to addNextAssessmentVariable show
        // through it.
        return Collections.unmodifiableList(nextAssessmentVariables);
    }

    public void addNextAssessmentVariable(AssessmentVariable assessmentVariable) {
        nextAssessmentVariables.add(Objects.requireNonNull(assessmentVariable, "Parameter 'assessmentVariable' must not be null"));
    }

    /**
     * Each element goes through the null check in addNextAssessmentVariable. A null element throws
     * after the elements before it have already been added.
     */
    public void addNextAssessmentVariables(Collection<AssessmentVariable> assessmentVariables) {
        for (AssessmentVariable assessmentVariable : assessmentVariables) {
            addNextAssessmentVariable(assessmentVariable);
        }
    }

    @Override
    public List<AssessmentFactor> getAssessmentFactors() {
        return Collections.unmodifiableList(assessmentFactors);
    }

    /**
     * Appends the elements as given, in the collection's iteration order, with no per-element
     * check.
     */
    public void addAssessmentFactors(Collection<AssessmentFactor> assessmentFactors) {
        this.assessmentFactors.addAll(assessmentFactors);
    }

    /**
     * @return true when there are no validation errors and all required questions are answered.
     */
    @Override
    public boolean isFinal() {
        // Optional questions are ignored here except for optional list variables that have
        // elements, as hasUnansweredQuestions describes.
        return !hasValidationErrors() &&
                !hasUnansweredQuestions(true);
    }

    /**
     * Checks if any message of type error is present.
     *
     * @return true if at least one error is present.
     */
    private boolean hasValidationErrors() {
        return getAllMessages().stream().anyMatch((m) -> m.getType() == Message.Type.ERROR);
    }

    /**
     * Merges both message maps into one HashSet, so a message present under several ids is counted
     * once. The result is only read by hasValidationErrors.
     */
    private Collection<Message> getAllMessages() {
        Collection<Message> allMessages = new HashSet<>();
        for (Set<Message> messages : insuranceProductMessages.values()) {
            allMessages.addAll(messages);
        }
        for (Set<Message> messages : assessmentVariableMessages.values()) {
            allMessages.addAll(messages);
        }
        return allMessages;
    }

    /**
     * A question counts as unanswered when its variable has no value set. With
     * ignoreUnansweredOptionals true, an optional variable is skipped unless it is a ListVariable
     * with a non-null, non-empty element list. For example, an optional list with 3 elements and
     * no value makes this return true, while an optional list with no elements and no value is
     * ignored.
     */
    @Override
    public boolean hasUnansweredQuestions(boolean ignoreUnansweredOptionals) {
        Collection<Question> allQuestions = getAllQuestions();
        return allQuestions.stream().anyMatch((question) -> {
            if (ignoreUnansweredOptionals && question.getVariable().isOptional()) { //skip optional variables when they want to be ignored
                if (question.getVariable() instanceof ListVariable) {
                    ListVariable variable = (ListVariable) question.getVariable();
                    if (variable.getElements() != null && !variable.getElements().isEmpty()) {
                        //if is optional but not empty and not set then return true
                        return !variable.isValueSet();
                    }
                }

                return false;
            }

            return !question.getVariable().isValueSet();

        });
    }

    /**
     * Dereferences questionnaire, so setQuestionnaire must have been called first; otherwise this
     * throws NullPointerException.
     */
    private Collection<Question> getAllQuestions() {
        return getQuestions(questionnaire.getNodes());
    }

    /**
     * Depth-first, pre-order walk. It recurses into every node, not only questions, so questions
     * nested under form groups or factor nodes are found too.
     */
    private Collection<Question> getQuestions(List<QuestionnaireNode<?>> nodes) {
        List<Question> questions = new LinkedList<>();
        for (QuestionnaireNode<?> node : nodes) {
            if (node instanceof Question) {
                questions.add((Question) node);
            }
            //recursive call to get nested questions
            questions.addAll(getQuestions(node.getNodes()));
        }
        return questions;
    }

    @Override
    public KnowledgeBaseId getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    @Override
    public LabeledIdentifier<QuestionScenario> getSelectedQuestionScenario() {
        return selectedQuestionScenario;
    }

    @Override
    public List<AssessmentVariable> getUsedAssessmentVariables() {
        // Returns the backing list itself, not a read-only view.
        return usedAssessmentVariables;
    }

    public void addUsedAssessmentVariables(Collection<AssessmentVariable> assessmentVariables) {
        for (AssessmentVariable assessmentVariable : assessmentVariables) {
            addUsedAssessmentVariable(assessmentVariable);
        }
    }

    public void addUsedAssessmentVariable(AssessmentVariable assessmentVariable) {
        usedAssessmentVariables.add(Objects.requireNonNull(assessmentVariable, "Parameter 'assessmentVariable' must not be null"));
    }

    @Override
    public List<AssessmentVariable> getUnusedAssessmentVariables() {
        return unusedAssessmentVariables;
    }

    public void addUnusedAssessmentVariables(Collection<AssessmentVariable> assessmentVariables) {
        for (AssessmentVariable assessmentVariable : assessmentVariables) {
            addUnusedAssessmentVariable(assessmentVariable);
        }
    }

    public void addUnusedAssessmentVariable(AssessmentVariable assessmentVariable) {
        unusedAssessmentVariables.add(Objects.requireNonNull(assessmentVariable, "Parameter 'assessmentVariable' must not be null"));
    }

    public void setQuestionnaire(QuestionnaireImpl questionnaireImpl) {
        this.questionnaire = questionnaireImpl;
    }

    @Override
    public QuestionnaireImpl getQuestionnaire() {
        return questionnaire;
    }

    @Override
    public Collection<AssessmentVariable> getCalculatedVariables() {
        return calculatedVariables;
    }

    @Override
    public void setCalculatedVariables(Collection<AssessmentVariable> variables) {
        // Copies the given collection, so later changes to the caller's collection are not seen
        // here.
        calculatedVariables = new LinkedList<>(variables);
    }

    @Override
    public Map<String, Set<Message>> getAssessmentVariableMessages() {
        return Collections.unmodifiableMap(assessmentVariableMessages);
    }

    public void addAssessmentVariableMessage(String assessmentVariableId, Message message) {
        addMessage(assessmentVariableMessages, assessmentVariableId, message);
    }

    @Override
    public Map<String, Set<Message>> getInsuranceProductMessages() {
        return Collections.unmodifiableMap(insuranceProductMessages);
    }

    public void addInsuranceProductMessage(String insuranceProductId, Message message) {
        addMessage(insuranceProductMessages, insuranceProductId, message);
    }

    /**
     * Creates the set for an id the first time that id is used, then adds to it. A null message is
     * rejected, while a null id is accepted because HashMap allows a null key.
     */
    private void addMessage(Map<String, Set<Message>> messages, String id, Message message) {
        Objects.requireNonNull(message, "message");
        if (!messages.containsKey(id)) {
            messages.put(id, Sets.newHashSet());
        }
        messages.get(id).add(message);
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @Override
    public List<AssessmentVariable> getRequiredAssessmentVariables() {
        return Collections.unmodifiableList(requiredAssessmentVariables);
    }

    public void addRequiredAssessmentVariables(Collection<AssessmentVariable> assessmentVariables) {
        requiredAssessmentVariables.addAll(assessmentVariables);
    }

    /**
     * Returns the stored set itself. It is replaced, not mutated, by
     * setInsuranceProductsAppliedFor.
     */
    @Override
    public LinkedHashSet<InsuranceProduct> getInsuranceProductsAppliedFor() {
        return selectedInsuranceProducts;
    }

    @Override
    public void setInsuranceProductsAppliedFor(Collection<InsuranceProduct> selectedInsuranceProducts) {
        // The copy keeps the caller's iteration order and drops duplicate products.
        this.selectedInsuranceProducts = new LinkedHashSet<>(selectedInsuranceProducts);
    }

}
