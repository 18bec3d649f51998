package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentResponse;
import com.weldatec.reflex.ras.rest.model.util.QuestionMessageUpdateData;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementFactories;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementsTraverser;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireToken;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.validation.Valid;

import org.apache.commons.lang3.BooleanUtils;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class Questionnaire extends AbstractMetadataContainingModelObject implements QuestionnaireElementContainer<Questionnaire> {

    @JsonBackReference("riskAssessment")
    private RiskAssessment riskAssessment;

    public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire rasQuestionnaire) {
        return new Factory(rasQuestionnaire);
    }

    public static UpdatingFactory fromPreceding(Questionnaire questionnaire) {
        return new UpdatingFactory(questionnaire);
    }

    /**
     * Creates a {@link Questionnaire} instance from the specified
     * {@link String} representation in JSON notation.
     *
     * @param json
     *            JSON string representing a {@link Questionnaire} instance
     * @return {@link Questionnaire} instance
     * @throws JsonParseException
     *             if {@code json} is not valid JSON
     * @throws JsonMappingException
     *             if the input JSON structure does not match a
     *             {@link Questionnaire}
     */
    public static Questionnaire fromJson(final String json) throws JsonParseException, JsonMappingException {
    	try {
    		return new ObjectMapper().readValue(json, Questionnaire.class);
    	} catch (final JsonParseException | JsonMappingException e) {
    		// Parse and mapping errors are rethrown unchanged. Only other I/O failures are wrapped
    		// as unchecked exceptions.
    		throw e;
    	} catch (final IOException e) {
    		throw new RuntimeException("Questionnaire could not be created from JSON.", e);
    	}
    }

    @JsonPropertyDescription("The elements directly contained in this questionnaire.")
    @JsonProperty("questions")
    @JsonManagedReference("questionnaire")
    @Valid
    private final List<QuestionnaireElement> childElements;

    public Questionnaire() {
        super();
        childElements = new ArrayList<>();
    }

    public Questionnaire(Map<String, Object> metadata) {
	super();
	// A null metadata map keeps whatever default the superclass constructor sets.
	if (metadata != null) {
	    setMetadata(metadata);
	}
	childElements = new ArrayList<>();
    }

    RiskAssessment getRiskAssessment() {
	return riskAssessment;
    }

    void setRiskAssessment(RiskAssessment riskAssessment) {
	this.riskAssessment = riskAssessment;
    }

    @JsonGetter("hasNewData")
    @JsonPropertyDescription("A flag, indicating if this questionnaire is stable.")
    public boolean hasNewData() {
	return hasNewData(getAllElements());
    }

    /**
     * The result is true as soon as any element is flagged new or any question message is new.
     * Members of structure questions and answers of list questions are searched recursively, which
     * can reach them more than once.
     */
    private boolean hasNewData(final Collection<? extends QuestionnaireElement> elements) {
	for (QuestionnaireElement element : elements) {
	    if (BooleanUtils.isTrue(element.isNew())) {
		return true;
	    }
	    if (element instanceof Question) {
		Question<?, ?> question = (Question<?, ?>) element;
		for (ValidationMessage message : question.getMessages()) {
		    if (message.isNew()) {
			return true;
		    }
		}
	    }
	    if (element instanceof StructureQuestion && hasNewData(((StructureQuestion) element).getMembers())) {
		return true;
	    }
	    if (element instanceof ListQuestion && hasNewData(((ListQuestion) element).getAnswer())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * The value is derived from the elements on each read. Incoming JSON is accepted but ignored.
     */
    @JsonSetter("hasNewData")
    private void setHasNewData(boolean hasNewData) {
        // nothing to do: this method is here for the Jackson serializing framework only
    }

    public String getToken() {
        QuestionnaireMappingInfo questionnaireMappingInfo =
                getMetadataInfo(MetadataNamespace.RAS, QuestionnaireMappingInfo.class);
        if (questionnaireMappingInfo == null) {
            return null;
        }
        return questionnaireMappingInfo.getToken();
    }

    /**
     * A new mapping info entry is created when none exists, and it is always written back to the
     * RAS metadata namespace.
     */
    public void setToken(String token) {
        QuestionnaireMappingInfo questionnaireMappingInfo =
                getMetadataInfo(MetadataNamespace.RAS, QuestionnaireMappingInfo.class);
        if (questionnaireMappingInfo == null) {
            questionnaireMappingInfo = new QuestionnaireMappingInfo();
        }
        questionnaireMappingInfo.setToken(token);
        setMetadataInfo(MetadataNamespace.RAS, questionnaireMappingInfo);
    }

    @Override
    public List<QuestionnaireElement> getChildElements() {
        // The list is a read-only view: changes must go through addChildElement or
        // removeChildElement so that parent links stay consistent.
        return Collections.unmodifiableList(childElements);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T extends QuestionnaireElement> T getChildElement(String elementId, Class<T> elementType) {
        // Only direct children are searched here, not nested elements. An element with a null id
        // throws here.
        for (QuestionnaireElement element : childElements) {
            if (element.getId().equals(elementId) && elementType.isAssignableFrom(element.getClass())) {
                return (T) element;
            }
        }
        return null;
    }

    @Override
    public boolean hasChildElements() {
        return childElements != null && !childElements.isEmpty();
    }

    @Override
    public Questionnaire addChildElement(QuestionnaireElement element) {
        // The parent is set before the element is added. Adding the same element twice lists it
        // twice.
        element.setParent(this);
        this.childElements.add(element);
        return this;
    }

    @Override
    public Questionnaire addChildElements(List<QuestionnaireElement> elements) {
        for (QuestionnaireElement element : elements) {
            this.addChildElement(element);
        }
        return this;
    }

    @Override
    public Questionnaire removeChildElement(QuestionnaireElement element) {
        // The parent link is removed only when the element was actually a child, so removing an
        // element that is not present leaves it unchanged.
        if (this.childElements.remove(element)) {
            element.removeParent();
        }
        return this;
    }

    /**
     * Checks if a questionnaire contains a given element.
     *
     * @param elementId
     *            the id of the element to search for
     * @return <code>true</code> if the questionnaire contains the given element, else <code>false</code>
     */
    public boolean containsElement(String elementId) {
        return findElement(elementId) != null;
    }

    /**
     * Finds the child element of this questionnaire with the given unique id.
     *
     * @param elementId
     *            the id of the element to find
     * @return the element with the given id or <code>null</code> if there is no such child or no child at all.
     */
    public QuestionnaireElement findElement(String elementId) {
        if (elementId == null || childElements == null || childElements.isEmpty()) {
            return null;
        }
        // A breadth-first search returns the shallowest match. Among matches at the same depth,
        // the one met first in child order wins.
        Deque<List<QuestionnaireElement>> elementsQueue = new ArrayDeque<>();
        elementsQueue.add(childElements);

        while (!elementsQueue.isEmpty()) {
            for (QuestionnaireElement element : elementsQueue.poll()) {
                if (elementId.equals(element.getId())) {
                    return element;
                }
                if (element.hasChildElements()) {
                    elementsQueue.add(element.getChildElements());
                }
            }
        }
        return null;
    }

    /**
     * Finds the child element of this questionnaire with the given unique id and the given type.
     *
     * @param elementId
     *            the id of the element to find
     * @param elementType
     *            the type of the element to find
     * @param <T>
     *            the type of the element to find
     * @return the element with the given id and given type or <code>null</code> if there is no such child or no child
     *         at all or the type of the child doesn't match.
     */
    @SuppressWarnings("unchecked")
    public <T extends QuestionnaireElement> T findElement(String elementId, Class<T> elementType) {
        QuestionnaireElement element = findElement(elementId);
        if (element == null) {
            return null;
        }
        if (!elementType.isAssignableFrom(element.getClass())) {
            return null;
        }
        return (T) element;
    }

    /**
     * Finds the child element of this questionnaire matching the given element id pattern.
     *
     * @param elementIdPattern
     *            the id pattern of the element to find
     * @return the element matching the given id pattern or <code>null</code> if there is no such child or no child at
     *         all.
     */
    public QuestionnaireElement findElement(Pattern elementIdPattern) {
        if (elementIdPattern == null || childElements == null || childElements.isEmpty()) {
            return null;
        }
        Deque<List<QuestionnaireElement>> elementsQueue = new ArrayDeque<>();
        elementsQueue.add(childElements);

        while (!elementsQueue.isEmpty()) {
            for (QuestionnaireElement element : elementsQueue.poll()) {
                // Pattern.matches needs the whole id to match, not just part of it. A null id
                // throws here.
                if (elementIdPattern.matcher(element.getId()).matches()) {
                    return element;
                }
                if (element.hasChildElements()) {
                    elementsQueue.add(element.getChildElements());
                }
            }
        }
        return null;
    }

    /**
     * Finds the child element of this questionnaire matching the given element id pattern and having the given type.
     *
     * @param elementIdPattern
     *            the id pattern of the element to find
     * @param elementType
     *            the type of the element to find
     * @param <T>
     *            the type of the child to find
     * @return the element with the given id and given type or <code>null</code> if there is no such child or no child
     *         at all or the type of the child doesn't match.
     */
    @SuppressWarnings("unchecked")
    public <T extends QuestionnaireElement> T findElement(Pattern elementIdPattern, Class<T> elementType) {
        QuestionnaireElement element = findElement(elementIdPattern);
        if (element == null) {
            return null;
        }
        if (!elementType.isAssignableFrom(element.getClass())) {
            return null;
        }
        return (T) element;
    }

    /**
     * Finds the question group child element of this questionnaire with the given unique id.
     *
     * @param questionGroupId
     *            the id of the question group element to find
     * @return the question group element with the given id or <code>null</code> if there is no such child or no child
     *         at all.
     */
    public QuestionGroup findQuestionGroup(String questionGroupId) {
        QuestionnaireElement element = findElement(questionGroupId);
        if (element == null) {
            return null;
        }
        if (!(element instanceof QuestionGroup)) {
            return null;
        }
        return (QuestionGroup) element;
    }

    /**
     * Finds the question child element of this questionnaire with the given unique id.
     *
     * @param questionId
     *            the id of the question to find
     * @return the question element with the given id or <code>null</code> if there is no such child or no child at all.
     */
    @SuppressWarnings("unchecked")
    public Question<?, ? extends QuestionConstraints> findQuestion(String questionId) {
        QuestionnaireElement element = findElement(questionId);
        if (element == null) {
            return null;
        }
        if (!(element instanceof Question)) {
            return null;
        }
        return (Question<?, ? extends QuestionConstraints>) element;
    }

    /**
     * Finds the question child element of this questionnaire with the given unique id and the given type.
     *
     * @param questionId
     *            the id of the question to find
     * @param questionType
     *            the type of the question to find
     * @param <T>
     *            the type of the question to find
     * @return the question element with the given id and given type or <code>null</code> if there is no such child or
     *         no child at all or the type of the child doesn't match.
     */
    @SuppressWarnings("unchecked")
    public <T extends Question<?, ? extends QuestionConstraints>> T findQuestion(String questionId, Class<T> questionType) {
        QuestionnaireElement element = findElement(questionId);
        if (element == null) {
            return null;
        }
        if (!questionType.isAssignableFrom(element.getClass())) {
            return null;
        }
        return (T) element;
    }

    /**
     * Tries to find questions with the given <em>unscoped</em> id and type in this questionnaire.
     *
     * @param unscopedQuestionId   The <strong>unscoped</strong> id of the wanted questions
     * @param questionType         The type of the wanted questions
     * @param <T>                  The type of the wanted questions
     *
     * @return                     All found questions.
     */
    public <T extends Question<?, ? extends QuestionConstraints>> List<T> findUnscopedQuestions(
            String unscopedQuestionId, Class<T> questionType) {
        // Results follow pre-order, and every question whose unscoped id and type match is
        // returned, not just the first one.
        return QuestionnaireElementsTraverser.traverse(this).inPreOrder()
                .filter(QuestionnaireElement.Predicates.isQuestionOfType(questionType))
                .filter(QuestionnaireElement.Predicates.hasUnscopedId(unscopedQuestionId))
                .transform(QuestionnaireElement.Functions.toQuestionType(questionType))
                .toList();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public FindQuestions findQuestions() {
        return new FindQuestions((Collection) getAllQuestions());
    }

    /**
     * Retrieves all questionnaire elements contained in this questionnaire excluding the questionnaire itself.
     * The collection contains questionnaire elements ordered by a pre-order traversal.
     *
     * @return the list of all elements contained in this questionnaire.
     */
    public List<QuestionnaireElement> getAllElements() {
        return QuestionnaireElementsTraverser.traverse(this).inPreOrder().toList();
    }

    /**
     * Retrieves all questionnaire elements contained in this questionnaire mapped by their {@link QuestionnaireElement#getId() ids}
     * excluding the questionnaire itself.
     *
     * @return the map of all elements contained in this questionnaire.
     */
    public Map<String, QuestionnaireElement> getAllMappedElements() {
        // uniqueIndex throws when two elements share an id. The copy into a HashMap lets callers
        // add entries later.
        return new HashMap<>(
            QuestionnaireElementsTraverser.traverse(this).inLevelOrder()
                .uniqueIndex(QuestionnaireElement.Functions.toElementId()));
    }

    /**
     * Retrieves all question elements contained in this questionnaire.
     *
     * @return the list of all questions contained in this questionnaire.
     */
    public List<Question<?, ? extends QuestionConstraints>> getAllQuestions() {
        return QuestionnaireElementsTraverser.traverse(this).inPreOrder()
                .filter(QuestionnaireElement.Predicates.isQuestion())
                .transform(QuestionnaireElement.Functions.toQuestion())
                .toList();
    }

    /**
     * Removes the element with the given id from its parent element.
     *
     * @param elementId The id of the element to delete
     */
    public void removeElement(String elementId) {
        QuestionnaireElement element = findElement(elementId);
        if (element != null) {
            // Every element found below a questionnaire has a parent, either this questionnaire or
            // another container, so parent is never null here.
            QuestionnaireElementContainer<?> parent = element.getParent();
            parent.removeChildElement(element);
        }
    }

    public Questionnaire.Merger merge(Questionnaire.Merger.Option... options) {
        return new Questionnaire.Merger(this, options);
    }

    public Questionnaire copy() {
        // The cast depends on deepCopy returning a Questionnaire for this class.
        return (Questionnaire) deepCopy();
    }

    public String toTreeString() {
	StringBuilder treeBuilder = new StringBuilder();
	// The root is shown as "/", and each top-level element starts on its own line at depth 0.
	treeBuilder.append("/");

	for (QuestionnaireElement childElement : childElements) {
	    treeBuilder
		.append(System.lineSeparator())
		.append(childElement.toTreeString(0));
	}
	return treeBuilder.toString();
    }

    protected static abstract class FactoryBase {

	private Questionnaire precedingQuestionnaire;
	private final Map<String, QuestionnaireElement> precedingQuestionnaireCache = new HashMap<>();
	private boolean restoreVolatileData;
	private Questionnaire volatileDataQuestionnaire;
	private RiskAssessment resultingRiskAssessment;
	private final Map<String, QuestionnaireElement> volatileDataQuestionnaireCache = new HashMap<>();
	private final Map<String, AssessmentVariable> assessmentVariablesCache = new HashMap<>();

	private static void cacheQuestionnaire(Questionnaire questionnaire, Map<String, QuestionnaireElement> cache) {
	    for (QuestionnaireElement questionnaireElement : questionnaire.getAllElements()) {
		// Elements are keyed by id. If two elements share an id, the one later in pre-order
		// replaces the earlier one.
		cache.put(questionnaireElement.getId(), questionnaireElement);
	    }
	}

	protected final FactoryBase withAssessmentResponse(AssessmentResponse assessmentResponse) {
	    if (assessmentResponse != null) {
		if (assessmentResponse.getQuestionnaire() != null) {
		    for (AssessmentVariable assessmentVariable : assessmentResponse.getQuestionnaire().getAllAssessmentVariables()) {
			// Variables are keyed by scoped variable id so they can be matched against question
			// ids. An unused variable overwrites a used one that has the same id.
			assessmentVariablesCache.put(assessmentVariable.getScopedVariableId(), assessmentVariable);
		    }
		}
		if (assessmentResponse.getUnusedAssessmentVariables() != null) {
		    for (AssessmentVariable assessmentVariable : assessmentResponse.getUnusedAssessmentVariables()) {
			assessmentVariablesCache.put(assessmentVariable.getScopedVariableId(), assessmentVariable);
		    }
		}
	    }
	    return this;
	}

	protected final FactoryBase forRiskAssessment(RiskAssessment resultingRiskAssessment) {
	    this.resultingRiskAssessment = resultingRiskAssessment;
	    return this;
	}

	protected final void enableVolatileDataRestoration(Questionnaire volatileDataQuestionnaire) {
	    this.restoreVolatileData = true;
	    this.volatileDataQuestionnaire = volatileDataQuestionnaire;
	    cacheQuestionnaire(volatileDataQuestionnaire, volatileDataQuestionnaireCache);
	}

	private boolean volatileDataElementExists(String elementId) {
	    return volatileDataQuestionnaireCache.containsKey(elementId);
	}

	private QuestionnaireElement volatileDataElement(String elementId) {
	    return volatileDataQuestionnaireCache.get(elementId);
	}

	protected final void setPrecedingQuestionnaire(Questionnaire precedingQuestionnaire) {
	    this.precedingQuestionnaire = precedingQuestionnaire;
	    cacheQuestionnaire(precedingQuestionnaire, precedingQuestionnaireCache);
	}

	private boolean precedingElementExists(String elementId) {
	    return precedingQuestionnaireCache.containsKey(elementId);
	}

	private Question<?, ?> precedingQuestion(String questionId) {
	    QuestionnaireElement questionnaireElement = precedingQuestionnaireCache.get(questionId);
	    if (questionnaireElement == null || !(questionnaireElement instanceof Question)) {
		return null;
	    }
	    return (Question<?, ?>) questionnaireElement;
	}

	private AssessmentVariable assessmentVariable(String id) {
	    return assessmentVariablesCache.get(id);
	}

	/**
	 * The risk assessment is attached before post-processing. Each call builds and post-processes
	 * a fresh questionnaire.
	 */
	public final Questionnaire create() {
	    Questionnaire questionnaire = newQuestionnaire();
	    if (resultingRiskAssessment != null) {
		questionnaire.setRiskAssessment(resultingRiskAssessment);
	    }
	    return postProcess(questionnaire);
	}

	protected abstract Questionnaire newQuestionnaire();

	private Questionnaire postProcess(final Questionnaire questionnaire) {
	    for (QuestionnaireElement questionnaireElement : questionnaire.getAllElements()) {
		String restQuestionnaireElementId = questionnaireElement.getId();
		// Volatile data is restored before the new flag and the messages are set, so these later
		// steps see the restored state.
		if (restoreVolatileData && volatileDataElementExists(restQuestionnaireElementId)) {
		    questionnaireElement.restoreVolatileDataFrom(volatileDataElement(restQuestionnaireElementId));
		    // List questions also need missing answer data filled in after the restore, so their
		    // answer entries are complete.
		    if (questionnaireElement.getType() == QuestionnaireElementType.LIST) {
		        ((ListQuestion) questionnaireElement).restoreMissingAnswerData();
		    }
		}
		// An element counts as new when its id did not occur in the preceding questionnaire. With
		// no preceding questionnaire set, the cache is empty and every element is marked new.
		questionnaireElement.isNew(!precedingElementExists(restQuestionnaireElementId));
		if (questionnaireElement instanceof Question) {
		    Question<?, ?> question = (Question<?, ?>)questionnaireElement;
		    // A question's messages are updated from the assessment variable with the same scoped
		    // id and from the preceding question. Either one may be null when no match exists.
		    question.updateMessages(new QuestionMessageUpdateData(
		        assessmentVariable(question.getId()),
		        precedingQuestion(question.getId()))
					    );
		}
	    }
	    return questionnaire;
	}
    }

    public static final class UpdatingFactory extends FactoryBase {

	private final Questionnaire questionnaire;

	private UpdatingFactory(Questionnaire questionnaire) {
	    super();
	    this.questionnaire = questionnaire;
	    setPrecedingQuestionnaire(questionnaire);
	}

	public UpdatingFactory usingContext(Questionnaire processedQuestionnaire) {
	    // Volatile data is restored from the processed questionnaire, while the preceding
	    // questionnaire stays the one given to fromPreceding.
	    enableVolatileDataRestoration(processedQuestionnaire);
	    return this;
	}

	@Override
	protected Questionnaire newQuestionnaire() {
	    // The result is a deep copy of the preceding questionnaire, so post-processing never
	    // changes the questionnaire passed in.
	    return (Questionnaire) questionnaire.deepCopy();
	}
    }

    public static final class Factory extends FactoryBase {

	private final com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire rasQuestionnaire;
	private Language                language;
	private Questionnaire                   processedQuestionnaire;

	private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire rasQuestionnaire) {
	    super();
	    this.rasQuestionnaire = rasQuestionnaire;
	}

	public Factory usingContext(
		Language language,
		Questionnaire precedingQuestionnaire,
		Questionnaire processedQuestionnaire) {
	    this.language = language;
	    this.processedQuestionnaire = processedQuestionnaire;
	    // Volatile data is taken from the processed questionnaire and new flags from the preceding
	    // one. Both must be non-null here, since each is cached right away.
	    enableVolatileDataRestoration(processedQuestionnaire);
	    setPrecedingQuestionnaire(precedingQuestionnaire);
	    return this;
	}

	@Override
	protected Questionnaire newQuestionnaire() {
	    final Questionnaire questionnaire;
	    if (processedQuestionnaire == null) {
		questionnaire = new Questionnaire();
	    } else {
		// Metadata is carried over from the processed questionnaire, so its RAS token is kept
		// unless a non-empty token from the runtime questionnaire replaces it below.
		questionnaire = new Questionnaire(processedQuestionnaire.getMetadata());
	    }
	    final String token = rasQuestionnaire.getToken();
            if (token != null && !token.isEmpty()) {
                questionnaire.setToken(rasQuestionnaire.getToken());
            }
	    for (QuestionnaireNode<?> rasQuestionnaireNode : rasQuestionnaire.getNodes()) {
                QuestionnaireElement restQuestionnaireElement =
		    QuestionnaireElementFactories.questionnaireElement().from(rasQuestionnaireNode).usingContext(language).create();
                // Empty assessment factor groups are left out, so their ids never appear in the
                // result.
                if (restQuestionnaireElement.getType() == QuestionnaireElementType.ASSESSMENT_FACTOR_QUESTION_GROUP &&
                    ((AssessmentFactorQuestionGroup) restQuestionnaireElement).isEmpty()) {
                    // skip empty assessment factor question groups
                    continue;
                }
		questionnaire.addChildElement(restQuestionnaireElement);
	    }
	    return questionnaire;
	}
    }

    public static final class Merger {

        public static enum Operation {
            AddNewElements
        }

        public static enum Option {
            RemoveNumbering,
            UpdateToken
        }

        private final Questionnaire targetQuestionnaire;
        private Questionnaire newQuestionnaire;
        private final EnumSet<Operation> operations = EnumSet.noneOf(Operation.class);
        private final EnumSet<Option> options = EnumSet.noneOf(Option.class);
        private List<QuestionnaireElement> newElements;

        private Merger(Questionnaire targetQuestionnaire, Option[] options) {
            this.targetQuestionnaire = targetQuestionnaire;
            if (options != null) {
                this.options.addAll(Arrays.asList(options));
            }
        }

        public Merger newElements() {
            operations.add(Operation.AddNewElements);
            return this;
        }

        /**
         * The target questionnaire is changed in place and returned. If newElements was never
         * called, no operation runs and the target is returned unchanged.
         */
        public Questionnaire from(Questionnaire newQuestionnaire) {
            if (newQuestionnaire == null) {
                throw new IllegalArgumentException(
                        "Merge could not be performed: changed questionnaire must not be null.");
            }
            this.newQuestionnaire = newQuestionnaire;

            // The diff is computed before any element is moved, because adding elements to the
            // target would change what counts as contained in it.
            createDiff();

            for (final Operation operation : operations) {
                switch (operation) {
                    case AddNewElements:
                        addNewElements();
                        break;
                    default:
                        break;
                }
            }
            return targetQuestionnaire;
        }

        private void createDiff() {
            for (Operation operation : operations) {
                switch (operation) {
                    case AddNewElements:
                        // Level order, not pre-order, is required: addNewElements relies on each
                        // parent being visited before any of its descendants at deeper levels.
                        newElements = QuestionnaireElementsTraverser.traverse(newQuestionnaire).inLevelOrder()
                            .filter(Predicates.not(
                                    QuestionnaireElement.Predicates.isContainedIn(
                                            QuestionnaireElement.Predicates.IsContainedInQuestionnairePredicate.Option.ReadOnly,
                                            targetQuestionnaire)))
                            .toList();
                        break;
                    default:
                        break;
                }
            }
        }

        private void addNewElements() {

            // newElements is set only by createDiff, so this method must run after it.
            if (newElements.isEmpty()) {
                return;
            }

            final List<QuestionnaireElement> addedElements = new ArrayList<>();

            final Map<String, QuestionnaireElement> currentElements = targetQuestionnaire.getAllMappedElements();
            for (QuestionnaireElement newElement : newElements) {
                if (newElement.isTopLevelElement()) {
                    addNewElement(targetQuestionnaire, newElement, currentElements);
                    addedElements.add(newElement);
                } else {
                    // add it only, if the parent is already present
                    String parentElementId = newElement.getParentElement().getId();
                    // Only parents already in the target or added earlier in this pass are found
                    // here. Level order puts a parent before its children, so a new subtree is
                    // attached root first; an element whose parent is missing is silently dropped.
                    if (currentElements.containsKey(parentElementId)) {
                        addNewElement(
                                currentElements.get(parentElementId),
                                newElement,
                                currentElements
                            );
                        addedElements.add(newElement);
                    }
                }
            }
            // Numbering is cleared on every new element found by the diff, including ones skipped
            // above for lack of a parent.
            if (options.contains(Option.RemoveNumbering)) {
                for (QuestionnaireElement newElement : newElements) {
                    newElement.setIndex(null);
                }
            }
            // Only ids of elements actually added are copied into the target token, and an id the
            // target token already has keeps its existing entry.
            if (options.contains(Option.UpdateToken) && !newElements.isEmpty()) {
                QuestionnaireToken targetToken = QuestionnaireToken.fromString(targetQuestionnaire.getToken());
                QuestionnaireToken newToken = QuestionnaireToken.fromString(newQuestionnaire.getToken());
                for (QuestionnaireElement addedElement : addedElements) {
                    String elementId = addedElement.getId();
                    if (newToken.contains(elementId) && !targetToken.contains(elementId)) {
                        targetToken.put(elementId, newToken.get(elementId));
                    }
                }
                targetQuestionnaire.setToken(targetToken.asBase64String());
            }
        }

        private void addNewElement(QuestionnaireElementContainer<?> parent, QuestionnaireElement newElement,
                                   Map<String, QuestionnaireElement> currentElements) {
                // The element is detached from its children before being attached, so that each
                // new descendant is added on its own by a later iteration instead of arriving
                // twice through its parent.
                newElement.decoupleChildElements();
                parent.addChildElement(newElement);
                // Registering the added element lets its own new children, which come later in
                // level order, find it as their parent.
                currentElements.put(newElement.getId(), newElement);
        }
    }

    public static final class FindQuestions {

        private final Collection<Question<?, ?>> candidateQuestions;
        private final List<Predicate<Question<?, ?>>> predicates;

        private FindQuestions(Collection<Question<?, ?>> candidateQuestions) {
            this.candidateQuestions = candidateQuestions;
            this.predicates = new ArrayList<>();
        }

        public FindQuestions withValidationError() {
            predicates.add(Question.Predicates.hasValidationError());
            return this;
        }

        public List<Question<?, ?>> list() {

            FluentIterable<Question<?, ?>> filteredQuestions = FluentIterable.from(candidateQuestions);

            // Predicates are combined with AND, and the filtering happens only when the list is
            // built.
            for (Predicate<Question<?, ?>> predicate : predicates) {
                filteredQuestions = filteredQuestions.filter(predicate);
            }

            return filteredQuestions.toList();
        }
    }
}
