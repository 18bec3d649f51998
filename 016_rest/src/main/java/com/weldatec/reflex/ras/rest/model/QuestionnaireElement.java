package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeId;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

/**
 * The "type" property picks the subclass on reading and stays visible, so it also fills the type
 * field; each name here must match an id in QuestionnaireElementType.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", visible = true)
@JsonSubTypes({ //
		@Type(name = "text", value = TextQuestion.class), //
		@Type(name = "number", value = NumberQuestion.class), //
		@Type(name = "date", value = DateQuestion.class), //
		@Type(name = "singleselection", value = SingleSelectionQuestion.class), //
		@Type(name = "multiselection", value = MultiSelectionQuestion.class), //
		@Type(name = "assessment-factor-search", value = AssessmentFactorSearchQuestion.class), //
		@Type(name = "struct", value = StructureQuestion.class), //
		@Type(name = "list", value = ListQuestion.class), //
		@Type(name = "group", value = QuestionGroup.class), //
		@Type(name = "label", value = Label.class), //
		@Type(name = "assessment-factor-group", value = AssessmentFactorQuestionGroup.class) //
})
public abstract class QuestionnaireElement extends AbstractMetadataContainingModelObject implements QuestionnaireElementContainer<QuestionnaireElement>, Identifiable {

	// An element has at most one parent: either this questionnaire or a parent element, never
	// both, as the setParent overloads enforce.
	@JsonBackReference("questionnaire")
	private Questionnaire parentQuestionnaire;

	@JsonBackReference("parentElement")
	private QuestionnaireElement parentElement;

	// Children are serialized under "questions" and get their parentElement back-reference
	// restored by Jackson on reading.
	@JsonPropertyDescription("The child elements directly contained in this questionnaire element.")
	@JsonProperty("questions")
	@JsonManagedReference("parentElement")
	@Valid
	private final List<QuestionnaireElement> childElements = new ArrayList<>();

	@JsonPropertyDescription("The index of this questionnaire element.")
	@JsonProperty("index")
	private String index;

	@JsonPropertyDescription("The globally unique ID of this questionnaire element.")
	@JsonProperty
	private String id;

	@JsonPropertyDescription("The type of this questionnaire element.")
	@JsonTypeId
	private QuestionnaireElementType type;

	@JsonPropertyDescription("The logical scope that this questionnaire element is defined in.")
	@JsonProperty
	private ElementScope scope;

	@JsonInclude(NON_NULL)
	@JsonPropertyDescription("The text to be displayed for this questionnaire element.")
	@JsonProperty
	private String caption;

	@JsonPropertyDescription("The tags that have been applied to this questionnaire element.")
	@JsonProperty
	private final Map<String, List<String>> tags = new LinkedHashMap<>();

	@JsonPropertyDescription("A flag indicating if this element has been newly added, compared to the preceding assessment.")
	@JsonProperty("isNew")
	private Boolean isNew;

	// The id must be non-null before hashCode, equals, getChildElement or getUnscopedId are used,
	// since all of them dereference it.
	protected QuestionnaireElement(String id, QuestionnaireElementType type) {
		this.id = id;
		this.type = type;
	}

	protected QuestionnaireElement() {
	}

	/**
	 * Tries to restore the metadata of this question from the given questionnaire
	 * element.
	 * 
	 * @param questionnaireElement A questionnaire element containing volatile data
	 *                             to restore.
	 * @return {@code true} if this element, which must have the same ID as the
	 *         given element, is identical to the first element (meaning they are
	 *         actually the same Java object), {@code false} otherwise.
	 * @throws IllegalArgumentException When the two objects' classes are different.
	 * @throws IllegalArgumentException When the two objects do not have the same
	 *                                  IDs.
	 * @throws IllegalArgumentException When the two objects do not have the same
	 *                                  types.
	 */
	boolean restoreVolatileDataFrom(QuestionnaireElement questionnaireElement) {
		// The same object needs no copying, and true tells the caller that nothing was restored.
		if (this == questionnaireElement) {
			return true;
		}

		if (getClass() != questionnaireElement.getClass()) {
			throw new IllegalArgumentException("Could not restore volatile data from questionnaire element: Classes do not match. " + //
					"Expected '" + getClass().getSimpleName() + "' but was '" + questionnaireElement.getClass().getSimpleName()
					+ "' [questionnaireElement=" + questionnaireElement + "]");
		}

		if (!getId().equals(questionnaireElement.getId())) {
			throw new IllegalArgumentException("Could not restore volatile data from questionnaire element: IDs do not match. " + //
					"Expected '" + getId() + "' but was '" + questionnaireElement.getId() + "' [questionnaireElement=" + questionnaireElement + "]");
		}

		if (getType() != questionnaireElement.getType()) {
			throw new IllegalArgumentException("Could not restore volatile data from questionnaire element: Types do not match. " + //
					"Expected '" + getType() + "' but was '" + questionnaireElement.getType() + "' [questionnaireElement=" + questionnaireElement + "]");
		}

		// Only metadata is copied, and only when the source has some, so an element without
		// metadata never wipes existing metadata.
		if (questionnaireElement.getMetadata() != null) {
			setMetadata(questionnaireElement.getMetadata());
		}

		return false;
	}

	// Rejects an element that already sits in a questionnaire; a previous parent element is
	// silently overwritten.
	final void setParent(QuestionnaireElement parentElement) {
		if (parentQuestionnaire != null) {
			throw new IllegalStateException("Questionnaire element is already assigned to a questionnaire and therefore cannot be assigned to a question group. " + //
					"[element: " + toString() + "]");
		}
		this.parentElement = parentElement;
	}

	// Mirror of the other overload: an element inside a group cannot also be made top level.
	final void setParent(Questionnaire questionnaire) {
		if (parentElement != null) {
			throw new IllegalStateException("Questionnaire element is already assigned to a question group and therefore cannot be assigned to a questionnaire. " + //
					"[element: " + toString() + "]");
		}
		parentQuestionnaire = questionnaire;
	}

	/**
	 * @return The direct container of this question; either a {@link Questionnaire}
	 *         or a parent questionnaire element, or {@code null} if the question is
	 *         not added to either one yet.
	 */
	public final QuestionnaireElementContainer<?> getParent() {
		// The questionnaire wins when set; the setParent guards keep both from being set together.
		if (parentQuestionnaire != null) {
			return parentQuestionnaire;
		}
		return parentElement;
	}

	// Clears both links so the element can be attached to a new container afterwards.
	final void removeParent() {
		parentElement = null;
		parentQuestionnaire = null;
	}

	/**
	 * @return The parent element that directly contains this question or
	 *         {@code null} if the question is not added to a parent element (possibly
	 *         it is directly added to a {@link Questionnaire questionnaire}).
	 */
	public final QuestionnaireElement getParentElement() {
		return parentElement;
	}

	public final boolean isTopLevelElement() {
		// A detached element (both links null) is not top level.
		return parentElement == null && parentQuestionnaire != null;
	}

	// Walks up through parent elements until a questionnaire is reached; returns null for a tree
	// that is not attached to one.
	public final Questionnaire getQuestionnaire() {
		QuestionnaireElementContainer<?> parent = getParent();
		while (parent != null) {
			if (parent instanceof Questionnaire) {
				return (Questionnaire) parent;
			} else if (parent instanceof QuestionnaireElement) {
				parent = ((QuestionnaireElement) parent).getParent();
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildElements() {
		return childElements != null && !childElements.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<QuestionnaireElement> getChildElements() {
		return Collections.unmodifiableList(childElements);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T extends QuestionnaireElement> T getChildElement(String elementId, Class<T> elementType) {
		// First match by ID wins; an element with that ID but an incompatible class yields null
		// instead of continuing the search.
		for (QuestionnaireElement element : childElements) {
			if (element.getId().equals(elementId)) {
				if (elementType.isAssignableFrom(element.getClass())) {
					return (T) element;
				}
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final QuestionnaireElement addChildElement(QuestionnaireElement element) {
		// Parent is set before adding, so a failing setParent leaves the child list unchanged.
		element.setParent(this);
		childElements.add(element);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QuestionnaireElement addChildElements(List<QuestionnaireElement> elements) {
		for (QuestionnaireElement element : elements) {
			addChildElement(element);
		}
		return this;
	}

	// Same as addChildElement but inserts at position 0, shifting existing children.
	public final QuestionnaireElement addFirstChildElement(QuestionnaireElement element) {
		element.setParent(this);
		childElements.add(0, element);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final QuestionnaireElement removeChildElement(QuestionnaireElement element) {
		// Removal uses equals, which compares class and ID, so an equal but distinct instance is
		// removed and only the stored list entry loses its parent.
		if (childElements.remove(element)) {
			element.removeParent();
		}
		return this;
	}

	/**
	 * Removes all child elements from this element without resetting their parent
	 * references.
	 * 
	 * @return This element.
	 */
	final QuestionnaireElement decoupleChildElements() {
		// Children keep pointing at this element as parent, so they cannot be added to a
		// questionnaire until removeParent is called.
		childElements.clear();
		return this;
	}

	/**
	 * Retrieves the question's index.
	 * 
	 * @return The question's index, or {@code null} if no index was assigned.
	 */
	public final String getIndex() {
		return index;
	}

	/**
	 * Sets this question's index, see {@link #getIndex()} for details.
	 * 
	 * @param index The question index to set.
	 */
	public final void setIndex(String index) {
		this.index = index;
	}

	/**
	 * @return {@code true} when this element has an index assigned, {@code false}
	 *         otherwise.
	 */
	public final boolean hasIndex() {
		// An empty string counts as no index.
		return index != null && !index.isEmpty();
	}

	/**
	 * Returns the ID uniquely identifying this element within its complete
	 * questionnaire.
	 * <p>
	 * For globally scoped questions (i.e. questions that are defined in the global
	 * section of the questionnaire), the ID is the local (unscoped) ID without any
	 * assigned scope prefix.
	 * </p>
	 * <p>
	 * For questions that are defined in the question sections tied to an assessment
	 * factor, the ID is a concatenation of the scope's reference ID (e.g. the
	 * assessment factor ID) and the local (unscoped) question ID, delimited by a ".
	 * " (period) character.
	 * </p>
	 * 
	 * @return The ID that uniquely identifies this questionnaire element.
	 * @see #getUnscopedId()
	 */
	@Override
	public final String getId() {
		return id;
	}

	/**
	 * Returns the ID of this element that does not contain any scope identifier,
	 * i.e. the local ID without any prefix assigned.
	 * <p>
	 * For globally scoped questions (i.e. questions that are defined in the global
	 * section of the questionnaire), the ID is the local (unscoped) ID without any
	 * assigned scope prefix.
	 * </p>
	 * <p>
	 * For questions that are defined in the question sections tied to an assessment
	 * factor, the ID is a concatenation of the scope's reference ID (e.g. the
	 * assessment factor ID) and the local (unscoped) question ID, delimited by a ".
	 * " (period) character.
	 * </p>
	 * 
	 * @return The ID that uniquely identifies this element <strong>within its local
	 *         question group</strong>.
	 * @see #getId()
	 */
	public final String getUnscopedId() {
		// Strips the "referenceId." prefix only for non-global scopes and only when the ID really
		// starts with it, e.g. scope reference "AF1" and ID "AF1.q7" give "q7"; otherwise the full
		// ID is returned.
		if (scope != null && !scope.isGlobal()) {
			String scopePrefix = scope.getReferenceId() + '.';
			if (id.startsWith(scopePrefix)) {
				return id.substring(scopePrefix.length());
			}
		}
		return id;
	}

	/**
	 * @return The type of this element.
	 */
	public final QuestionnaireElementType getType() {
		return type;
	}

	/**
	 * Defines the logical scope of this element.
	 * 
	 * @return Information how this element is scoped to logical parts of the
	 *         questionnaire.
	 */
	public final ElementScope getScope() {
		return scope;
	}

	/**
	 * Sets a new scope for this element, see {@link #getScope()} for details.
	 * 
	 * @param scope The scope to be set.
	 * @see #getScope()
	 */
	public final void setScope(ElementScope scope) {
		this.scope = scope;
	}

	/**
	 * @return The element's caption text that is to be displayed to questionnaire
	 *         respondents.
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * @param caption The element's caption text that is to displayed to
	 *                questionnaire respondents.
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @return The tags that have been applied to this element, mapped to a list of
	 *         one or multiple values. This map is never {@code null} but may be
	 *         empty.
	 */
	public final Map<String, List<String>> getTags() {
		return Collections.unmodifiableMap(tags);
	}

	// Passing null clears all tags; each value list is copied through addTag, so later changes to
	// the caller's lists do not leak in.
	public final void setTags(Map<String, List<String>> tags) {
		this.tags.clear();
		if (tags != null) {
			for (Map.Entry<String, List<String>> tagEntry : tags.entrySet()) {
				addTag(tagEntry.getKey(), tagEntry.getValue());
			}
		}
	}

	// A null value list is stored as an empty list, so tag values are never null; an existing tag
	// of the same name is replaced.
	public final void addTag(String tagName, List<String> tagValues) {
		List<String> tagValuesCopy = new ArrayList<>();
		if (tagValues != null) {
			tagValuesCopy.addAll(tagValues);
		}
		tags.put(tagName, tagValuesCopy);
	}

	/**
	 * Retrieves the information whether this questionnaire element has been added
	 * to the model, compared to the preceding assessment.
	 * 
	 * @return {@code true} if the question has been added to the model compared to
	 *         the previous assessment, {@code false} if the question is also
	 *         present in the previous assessment, or {@code null} if no information
	 *         is available.
	 */
	public final Boolean isNew() {
		return isNew;
	}

	/**
	 * Sets the flag indicating whether this questionnaire element has been added to
	 * the model, compared to the preceding assessment, see {@link #isNew()}.
	 * 
	 * @param isNew {@code true} if the question has been added to the model compared
	 *              to the previous assessment, {@code false} if the question is
	 *              also present in the previous assessment.
	 */
	public final void isNew(boolean isNew) {
		// Once set through this method the flag can no longer return to null.
		this.isNew = isNew;
	}

	// Subclasses can override this to false, making setSourceAssessmentVariable throw.
	public boolean hasSourceAssessmentVariable() {
		return true;
	}

	public final void setSourceAssessmentVariable(AssessmentVariable assessmentVariable) {
		// Only the simple class name of the variable is recorded, not the variable itself.
		setSourceAssessmentVariable(assessmentVariable.getClass().getSimpleName());
	}

	public final void setSourceAssessmentVariable(String assessmentVariableTypeName) {
		if (!hasSourceAssessmentVariable()) {
			throw new IllegalStateException("This questionnaire element has no corresponding RAS assessment variable from which it might get created.");
		}

		// Reuses existing mapping info so other attributes on it are kept, and writes it back in
		// case it was newly created.
		QuestionMappingInfo questionMappingInfo = getMetadataInfo(MetadataNamespace.RAS, QuestionMappingInfo.class);
		if (questionMappingInfo == null) {
			questionMappingInfo = new QuestionMappingInfo();
		}
		questionMappingInfo.setSourceAssessmentVariableType(assessmentVariableTypeName);
		setMetadataInfo(MetadataNamespace.RAS, questionMappingInfo);
	}

	// Indents four spaces per level, e.g. level 2 gives eight spaces before "+-- ", then recurses
	// into children with level + 1.
	public final String toTreeString(int level) {
		StringBuilder treeBuilder = new StringBuilder();
		for (int i = 0; i < level; ++i) {
			treeBuilder.append("    ");
		}
		treeBuilder.append("+-- ").append(index == null ? "" : index + " ").append(toString());
		if (this instanceof Answerable) {
			@SuppressWarnings("unchecked")
			Answerable<Object> answerable = (Answerable<Object>) this;
			if (answerable.hasAnswer()) {
				treeBuilder.append(": ").append(answerable.getAnswer());
			}
		}
		for (QuestionnaireElement childElement : childElements) {
			treeBuilder.append(System.lineSeparator()).append(childElement.toTreeString(level + 1));
		}
		return treeBuilder.toString();
	}

	@Override
	public final String toString() {
		return id + " (" + type + ")";
	}

	// Hash and equality rest only on the ID (plus class for equals), so changing the id of an
	// element held in a hash set or map breaks lookups.
	@Override
	public final int hashCode() {
		return id.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QuestionnaireElement other = (QuestionnaireElement) obj;
		return id.equals(other.id);
	}

	public static final class Predicates {

		/**
		 * Stateless predicates are shared as singletons; parameterized ones are created per call.
		 */
		private static final IsQuestionPredicate isQuestionPredicate = new IsQuestionPredicate();
		private static final IsQuestionGroupPredicate isQuestionGroupPredicate = new IsQuestionGroupPredicate();

		public static IsQuestionPredicate isQuestion() {
			return isQuestionPredicate;
		}

		public static <T extends Question<?, ? extends QuestionConstraints>> IsQuestionOfTypePredicate<T> isQuestionOfType(Class<T> expectedQuestionType) {
			return new IsQuestionOfTypePredicate<T>(expectedQuestionType);
		}

		public static IsQuestionGroupPredicate isQuestionGroup() {
			return isQuestionGroupPredicate;
		}

		public static HasElementIdPredicate hasElementId(String elementId) {
			return new HasElementIdPredicate(elementId);
		}

		public static HasUnscopedIdPredicate hasUnscopedId(String unscopedId) {
			return new HasUnscopedIdPredicate(unscopedId);
		}

		public static HasAnswerPredicate hasAnswer(boolean hasAnswer) {
			return new HasAnswerPredicate(hasAnswer);
		}

		public static HasAnswerModificationPredicate hasAnswerModification(boolean isAnswered) {
			return new HasAnswerModificationPredicate(isAnswered);
		}

		public static IsAnsweredPredicate isAnswered(boolean isAnswered) {
			return new IsAnsweredPredicate(isAnswered);
		}

		public static IsContainedInQuestionnairePredicate isContainedIn(Questionnaire questionnaire) {
			return new IsContainedInQuestionnairePredicate(questionnaire);
		}

		public static IsContainedInQuestionnairePredicate isContainedIn(IsContainedInQuestionnairePredicate.Option option, Questionnaire questionnaire) {
			return new IsContainedInQuestionnairePredicate(EnumSet.of(option), questionnaire);
		}

		public static final class IsQuestionPredicate implements Predicate<QuestionnaireElement> {

			@Override
			public boolean apply(QuestionnaireElement element) {
				return element instanceof Question<?, ?>;
			}
		}

		public static final class IsQuestionOfTypePredicate<T extends Question<?, ? extends QuestionConstraints>> implements Predicate<QuestionnaireElement> {

			private final Class<T> expectedQuestionType;

			private IsQuestionOfTypePredicate(Class<T> expectedQuestionType) {
				this.expectedQuestionType = expectedQuestionType;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				return expectedQuestionType.isInstance(element);
			}
		}

		public static final class IsQuestionGroupPredicate implements Predicate<QuestionnaireElement> {

			@Override
			public boolean apply(QuestionnaireElement element) {
				return element instanceof QuestionGroup;
			}
		}

		public static final class HasElementIdPredicate implements Predicate<QuestionnaireElement> {

			private final String elementId;

			private HasElementIdPredicate(String elementId) {
				this.elementId = elementId;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				return elementId.equals(element.getId());
			}
		}

		public static final class HasUnscopedIdPredicate implements Predicate<QuestionnaireElement> {

			private final String unscopedId;

			private HasUnscopedIdPredicate(String unscopedId) {
				this.unscopedId = unscopedId;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				return unscopedId.equals(element.getUnscopedId());
			}
		}

		public static final class HasAnswerPredicate implements Predicate<QuestionnaireElement> {

			private final boolean isAnswered;

			private HasAnswerPredicate(boolean isAnswered) {
				this.isAnswered = isAnswered;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				// Non-question elements never match, whichever flag value is requested.
				if (element instanceof Question<?, ?>) {
					return isAnswered == ((Question<?, ?>) element).hasAnswer();
				}
				return false;
			}
		}

		public static final class HasAnswerModificationPredicate implements Predicate<QuestionnaireElement> {

			private final boolean hasAnswerModification;

			private HasAnswerModificationPredicate(boolean hasAnswerModification) {
				this.hasAnswerModification = hasAnswerModification;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				if (element instanceof Question<?, ?>) {
					return hasAnswerModification == ((Question<?, ?>) element).hasAnswerModificationInfo();
				}
				return false;
			}
		}

		public static final class IsAnsweredPredicate implements Predicate<QuestionnaireElement> {

			private final boolean isAnswered;

			private IsAnsweredPredicate(boolean isAnswered) {
				this.isAnswered = isAnswered;
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				if (element instanceof Question<?, ?>) {
					return isAnswered == ((Question<?, ?>) element).isAnswered();
				}
				return false;
			}
		}

		public static final class IsContainedInQuestionnairePredicate implements Predicate<QuestionnaireElement> {

			public enum Option {
				ReadOnly
			}

			private final EnumSet<Option> options;
			private final Questionnaire questionnaire;
			private Map<String, QuestionnaireElement> questionnaireElements;

			private IsContainedInQuestionnairePredicate(Questionnaire questionnaire) {
				this(null, questionnaire);
			}

			/**
			 * With ReadOnly the element map is taken once at construction, so elements added later
			 * are not seen; without it every call asks the questionnaire live.
			 */
			private IsContainedInQuestionnairePredicate(EnumSet<Option> options, Questionnaire questionnaire) {
				if (options == null) {
					this.options = EnumSet.noneOf(Option.class);
				} else {
					this.options = options;
				}
				this.questionnaire = questionnaire;
				if (this.options.contains(Option.ReadOnly)) {
					this.questionnaireElements = questionnaire.getAllMappedElements();
				}
			}

			@Override
			public boolean apply(QuestionnaireElement element) {
				if (options.contains(Option.ReadOnly)) {
					return questionnaireElements.containsKey(element.getId());
				} else {
					return questionnaire.containsElement(element.getId());
				}
			}
		}
	}

	// The cast functions throw ClassCastException for elements of the wrong kind, so filter with
	// the matching predicate first.
	public static final class Functions {
		private static final ToQuestionFunction toQuestionFunction = new ToQuestionFunction();
		private static final ToQuestionGroupFunction toQuestionGroupFunction = new ToQuestionGroupFunction();
		private static final ToElementIdFunction toElementIdFunction = new ToElementIdFunction();

		public static ToQuestionFunction toQuestion() {
			return toQuestionFunction;
		}

		public static <T extends Question<?, ? extends QuestionConstraints>> ToQuestionTypeFunction<T> toQuestionType(Class<T> questionType) {
			return new ToQuestionTypeFunction<T>(questionType);
		}

		public static ToQuestionGroupFunction toQuestionGroup() {
			return toQuestionGroupFunction;
		}

		public static ToElementIdFunction toElementId() {
			return toElementIdFunction;
		}

		public static final class ToQuestionFunction implements Function<QuestionnaireElement, Question<?, ? extends QuestionConstraints>> {

			@Override
			public Question<?, ? extends QuestionConstraints> apply(QuestionnaireElement element) {
				return (Question<?, ? extends QuestionConstraints>) element;
			}
		}

		public static final class ToQuestionTypeFunction<T extends Question<?, ? extends QuestionConstraints>> implements Function<QuestionnaireElement, T> {

			private final Class<T> questionType;

			private ToQuestionTypeFunction(Class<T> questionType) {
				this.questionType = questionType;
			}

			@Override
			public T apply(QuestionnaireElement element) {
				return questionType.cast(element);
			}
		}

		public static final class ToQuestionGroupFunction implements Function<QuestionnaireElement, QuestionGroup> {

			@Override
			public QuestionGroup apply(QuestionnaireElement element) {
				return (QuestionGroup) element;
			}
		}

		public static final class ToElementIdFunction implements Function<QuestionnaireElement, String> {

			@Override
			public String apply(QuestionnaireElement element) {
				return element.getId();
			}
		}
	}
}
