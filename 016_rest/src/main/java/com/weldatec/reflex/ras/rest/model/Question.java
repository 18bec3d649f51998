/*
 * The base model for questionnaire questions, with an answer of type A and constraints of type C.
 * It holds display texts, reflexive markers, declarative statements and validation messages. It
 * also holds back references to an enclosing structure, to a list it is the prototype of, or to a
 * list it answers. getAnswerState derives the state from these messages, the answer, the
 * constraints and the prototype links. restoreVolatileDataFrom and restoreMissingStaticDataFrom
 * copy state over from another instance of the same element. Subclasses supply the constraints and
 * the converter. Subclasses that allow partial or nested answers must also override
 * hasMissingAnswerPart or updateNestedMessages.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.common.base.Predicate;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.Source;
import com.weldatec.reflex.ras.rest.model.util.QuestionAnswerProcessors;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionMessageUpdateData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents part of a questionnaire that accepts the users answer for questions asked.
 *
 */
public abstract class Question<A,C extends QuestionConstraints> extends QuestionnaireElement
        implements Answerable<A>, Validated {

    /**
     * Only a read-only view is exposed; setDeclarativeStatements replaces the whole content of
     * this one list instance.
     */
    @JsonPropertyDescription("A list of declarative statements for this question. "
            + "Declarative statements are only supported for 'valid' risk assessments. "
            + "In case of a validation failure (invalid risk assessment) no declarative statements are delivered.")
    @JsonProperty("declarativeStatements")
    private final List<String> declarativeStatements = new ArrayList<>();

    /**
     * Changed through addMessage, setMessages, resetMessages and updateMessages. getAnswerState
     * and HasValidationErrorPredicate scan it for ERROR entries.
     */
    @JsonPropertyDescription("A list of possible validation/conflict messages for this question.")
    @JsonProperty("messages")
    private final List<ValidationMessage> messages = new ArrayList<>();

    @JsonPropertyDescription("The help text to be displayed for this question.")
    @JsonProperty
    private String hint;

    @JsonPropertyDescription("The sub text to be displayed for this question.")
    @JsonProperty
    private String subText;

    @JsonPropertyDescription("The info text to be displayed for this question.")
    @JsonProperty("infoText")
    private String infoText;

    /**
     * restoreMissingStaticDataFrom can switch this flag on but never off.
     */
    @JsonPropertyDescription("Marks a question that it may have reflexive questions following.")
    @JsonProperty("hasReflexive")
    private boolean hasReflexiveQuestions;

    /**
     * The same list instance is kept for life; setReflexiveOn clears it and refills it.
     */
    @JsonPropertyDescription("The optional information about which answers given to the question "
                    + "will trigger further reflexive questions to be asked.")
    @JsonProperty("reflexiveOn")
    private List<String> reflexiveOn = new ArrayList<>();
    
    /**
     * Set when this question is a member of a structure question. As a Jackson back reference it
     * is not written out, and on reading it is filled in from the owning side.
     */
    @JsonBackReference("elementOfStructure")
    private StructureQuestion definingStructure;
    
    /**
     * A non-null value marks this question as the prototype of a list; getAnswerState then returns
     * null.
     */
    @JsonBackReference("prototypeOfList")
    private ListQuestion definingList;
    
    /**
     * A non-null value marks this question as one answer entry of a list.
     */
    @JsonBackReference("answerOfList")
    private ListQuestion answeredList;

    @JsonProperty("answerModification")
    @JsonPropertyDescription("Informations about the modification of the answer given to this question.")
    private AnswerModificationInfo answerModificationInfo;

    @JsonProperty("assignedTo")
    @JsonPropertyDescription("The role to which the question is assigned to, indicating who is intended to answer this question.")
    private String assignedTo;
    
    /**
     * Copied along with the answer in restoreVolatileDataFrom.
     */
    @JsonProperty("initialAnswerByProductChange")
    @JsonPropertyDescription("if a product change is performed and a question is copied over during the product change, " +
        "the flag for this question is set to 'true'")
    private boolean initialAnswerByProductChange = false;
    

    protected Question(String id, QuestionnaireElementType type) {
        super(id, type);
    }

    protected Question() {
        // Constructor required for Jackson JSON.
    }

    /**
     * If the superclass call returns true, true is returned at once and nothing is copied.
     * Otherwise the answer, the modification info and the product-change flag are taken over from
     * the given element, and false is returned. The element must be a Question, or the cast fails.
     */
    @Override
    boolean restoreVolatileDataFrom(QuestionnaireElement questionnaireElement) {
        if(super.restoreVolatileDataFrom(questionnaireElement)) {
            return true;
        }
        Question<?,?> question = (Question<?,?>)questionnaireElement;
        setAnswerModificationInfo(question.getAnswerModificationInfo());
        // The cast is unchecked: the other question is assumed to have the same answer type A.
        setAnswer((A)question.getAnswer());
        setInitialAnswerByProductChange(question.isInitialAnswerByProductChange());
        
        // question.hasAnswer() tests the other question, while hasAnswerModificationInfo() already
        // reflects the info that was just copied from it.
        if (question.hasAnswer() || hasAnswerModificationInfo()) {
            if (!hasSource() && hasAssignedTo()) {
                // Example: info with timestamp T and a blank source, with assignedTo
                // "underwriter", becomes info with source (null, "underwriter") and timestamp T.
                // If there was no info at all, the timestamp is null.
                String timestamp = (answerModificationInfo == null) ? null : answerModificationInfo.getTimestamp();
                Source source = new Source(null, assignedTo);
                answerModificationInfo = new AnswerModificationInfo(source, timestamp);
            }
        }
        return false;
    }
    
    /**
     * Copies only values that are still null or empty here; anything already set is kept. Metadata
     * is copied as a whole map under the RAS namespace, and tags only when this question has none.
     * Constraints are merged by their own method, so getConstraints() on this question must not
     * return null at this point, unlike in isRequired, which tolerates null.
     */
    void restoreMissingStaticDataFrom(Question<?,?> question) {
        if (getMetadata(MetadataNamespace.RAS) == null) {
            Map<String, Object> metadata = question.getMetadata(MetadataNamespace.RAS);
            if (metadata != null) {
                setMetadata(MetadataNamespace.RAS, metadata);
            }
        }
        if (getTags().isEmpty()) {
            setTags(question.getTags());
        }
        if (getCaption() == null) {
            setCaption(question.getCaption());
        }
        if (hint == null) {
            hint = question.hint;
        }
        if (subText == null) {
            subText = question.subText;
        }
        if (infoText == null) {
            infoText = question.infoText;
        }
        if (assignedTo == null) {
            assignedTo = question.assignedTo;
        }
        getConstraints().restoreMissingStaticDataFrom(question.getConstraints());
        // The flag is OR-combined: the other question can switch it on, but never off.
        if (!hasReflexiveQuestions && question.hasReflexiveQuestions) {
            hasReflexiveQuestions = true;
        }
    }

    /**
     * A whitespace-only source counts as missing, just like a null one.
     */
    private boolean hasSource() {
        if (answerModificationInfo == null) {
            return false;
        }
        return StringUtils.isNotBlank(answerModificationInfo.getSource());
    }

    private boolean hasAssignedTo() {
        return StringUtils.isNotBlank(assignedTo);
    }

    /**
     * @return State of the answer given to this question.
     */
    @JsonGetter("answerState")
    @JsonPropertyDescription("The state that the answer given to this question is in.")
    public final QuestionAnswerState getAnswerState() {
        // Handle prototype cases.
        if(isPrototypeOfList() || isContainedInPrototypeOfList()) {
            // A question that is a list prototype, directly or through one of its enclosing
            // structures, has no answer state.
            return null;
        }
        // Handle all other cases.
        if(hasAnswer()) {
            // Check for an error message.
            if(hasErrorMessage()) {
                // Order matters: an error message wins over incompleteness. An answer with an
                // ERROR message and a missing part is therefore Invalid, not Incomplete.
                return QuestionAnswerState.Invalid;
            }
            // Check for a missing part of a partially answerable question.
            if(mayBePartiallyAnswered() && hasMissingAnswerPart()) {
                // hasMissingAnswerPart is only reached when partial answers are allowed. In that
                // case its default version throws, so partially answerable subclasses must
                // override it.
                return QuestionAnswerState.Incomplete;
            }
            // Finally assume the answer is currently valid.
            return QuestionAnswerState.Valid;
        }
        // Question has not been answered.
        if(isRequired()) {
            // An unanswered question is Missing if its constraints mark it required, and Absent
            // otherwise. Null constraints count as not required.
            return QuestionAnswerState.Missing;
        }
        return QuestionAnswerState.Absent;
    }
    
    /**
     * Reads and discards the answerState property on input, because the state is always derived by
     * getAnswerState.
     */
    @JsonSetter("answerState")
    private void setAnswerState(QuestionAnswerState answerState) {
        // nothing to do here
    }

    public final String getHint() {
        return hint;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getSubText() {
        return subText;
    }

    public final void setSubText(String subText) {
        this.subText = subText;
    }

    public final String getInfoText() {
        return infoText;
    }

    public final void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public final boolean getHasReflexiveQuestions() {
        return hasReflexiveQuestions;
    }

    public final void setHasReflexiveQuestions(boolean hasReflexiveQuestions) {
        this.hasReflexiveQuestions = hasReflexiveQuestions;
    }

    public final List<String> getReflexiveOn() {
        return Collections.unmodifiableList(reflexiveOn);
    }

    /**
     * Copies the entries into the existing list; passing null just empties it.
     */
    public final void setReflexiveOn(List<String> reflexiveOn) {
        this.reflexiveOn.clear();
        if(reflexiveOn != null) {
            this.reflexiveOn.addAll(reflexiveOn);
        }
    }

    public final List<String> getDeclarativeStatements() {
        return Collections.unmodifiableList(declarativeStatements);
    }

    /**
     * Replaces the current statements; passing null leaves none.
     */
    public final void setDeclarativeStatements(Collection<String> declarativeStatements) {
        this.resetDeclarativeStatements();
        if(declarativeStatements != null) {
            this.declarativeStatements.addAll(declarativeStatements);
        }
    }

    private final void resetDeclarativeStatements() {
        this.declarativeStatements.clear();
    }

    //------------------------------------------------------------------------------------------------------------------
    // QuestionAnswerProcessors invocation
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @return The processor for setting the answer to this question.
     */
    @Override
    public final QuestionAnswerProcessors answer() {
        // Each call makes a new processor bound to this question.
        return new QuestionAnswerProcessors(this);
    }

    //------------------------------------------------------------------------------------------------------------------
    // MessageSupport
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @return A list of {@link ValidationMessage}s set for this question.
     */
    @Override
    public final List<ValidationMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /**
     * Replaces the messages rather than appending to them; passing null leaves the list empty.
     */
    public final void setMessages(List<ValidationMessage> messages) {
        // Reset the message list.
        resetMessages();
        // Add all messages.
        if(messages != null) {
            this.messages.addAll(messages);
        }
    }

    /**
     * @param type Filter for the type of messages to be returned.
     *
     * @return A list identifying all the message of the specified type.
     */
    @Override
    public List<ValidationMessage> getMessages(ValidationMessageType type) {
        // Unlike getMessages(), this returns a new, modifiable list; changing it does not affect
        // this question.
        List<ValidationMessage> filteredMessages = new ArrayList<>();
        for(ValidationMessage message : messages) {
            if(message.getType() == type) {
                filteredMessages.add(message);
            }
        }
        return filteredMessages;
    }

    /**
     * Adds a single validation message to the list of current validation messages for this question.
     *
     * @param message Message to be added.
     */
    public final void addMessage(ValidationMessage message) {
        messages.add(message);
    }

    /**
     * Reset the current messages set for this question.
     *
     * @return The {@link List} of messages removed from this question.
     */
    public final List<ValidationMessage> resetMessages() {
        // The copy is taken before the list is cleared, so callers get the old messages back.
        List<ValidationMessage> removedMessages = new ArrayList<>(messages);
        messages.clear();
        return removedMessages;
    }

    /**
     * Updates the validation messages for this question.
     *
     * @param update Holds the data to update the messages.
     */
    public final void updateMessages(QuestionMessageUpdateData update) {
        // Reset the messages.
        resetMessages();
        // Create the new messages, taking the preceding messages into account.
        if(update.hasMessages()) {
            // When the update carries no messages, the question is left with none after the reset
            // above.
            setMessages(ValidationMessage.from(update.getMessages())
                                         .usingPrecedingMessages(update.getPrecedingMessages())
                                         .createList());
        }
        // Update nested messages if supported by this question.
        if(supportsNestedMessages()) {
            // A subclass that returns true from supportsNestedMessages must also override
            // updateNestedMessages, whose base version throws.
            updateNestedMessages(update);
        }
    }

    /**
     * This method should be overwritten by derived classes for which nested messages are supported.
     *
     * @return True, if nested messages are supported.
     */
    protected boolean supportsNestedMessages() {
        return false;
    }

    /**
     * This method should be overwritten by derived classes for which nested messages are supported.
     *
     * @param update Initialisation data for messages.
     *
     * @throws IllegalStateException Always thrown as the method must be implemented when nested messages are supported.
     */
    protected void updateNestedMessages(QuestionMessageUpdateData update) {
        throw new IllegalStateException("Method must be implemented when nested messages are supported");
    }

    /**
     * Returns true at the first ERROR message; warnings or other types alone give false.
     */
    protected boolean hasErrorMessage() {
        for(ValidationMessage message : messages) {
            if(message.getType()==ValidationMessageType.ERROR) {
                return true;
            }
        }
        return false;
    }

    protected final boolean isRequired() {
        // Null constraints mean "not required", which leads getAnswerState to return Absent for an
        // unanswered question.
        C constraints =  getConstraints();
        if(constraints == null) {
            return false;
        }
        return constraints.isRequired();
    }

    protected final boolean isMemberOfStructure() {
        return definingStructure != null;
    }

    protected final StructureQuestion getDefiningStructure() {
        return definingStructure;
    }

    final void setDefiningStructure(StructureQuestion definingStructure) {
        this.definingStructure = definingStructure;
    }

    protected final boolean isPrototypeOfList() {
        return definingList != null;
    }

    protected final ListQuestion getDefiningList() {
        return definingList;
    }

    final void setDefiningList(ListQuestion definingList) {
        this.definingList = definingList;
    }

    protected final boolean isContainedInPrototypeOfList() {
        // Recursive: walks up through the enclosing structures until one of them is a list
        // prototype or has no enclosing structure. Example: a question in structure S, which sits
        // inside structure T, where T is a list prototype, gives true.
        return isMemberOfStructure() && (definingStructure.isPrototypeOfList()
                                         || definingStructure.isContainedInPrototypeOfList());
    }
    
    protected final boolean isAnswerOfList() {
        return answeredList != null;
    }
    
    protected final ListQuestion getAnsweredList() {
        return answeredList;
    }

    final void setAnsweredList(ListQuestion answeredList) {
        this.answeredList = answeredList;
    }

    @Override
    public final AnswerModificationInfo getAnswerModificationInfo() {
        return answerModificationInfo;
    }

    @Override
    public final void setAnswerModificationInfo(AnswerModificationInfo answerModificationInfo) {
        this.answerModificationInfo = answerModificationInfo;
    }

    @Override
    public final boolean hasAnswerModificationInfo() {
        return (answerModificationInfo != null);
    }

    @Override
    public final boolean isAnswered() {
        // Modification info alone is enough to count as answered, even when hasAnswer() is false.
        return (hasAnswer() || hasAnswerModificationInfo());
    }

    @Override
    public boolean hasMissingAnswerPart() {
        // Default implementation: questions that may be partially answered must override this method.
        if(!mayBePartiallyAnswered()) {
            return false;
        }
        // Reached only when partial answers are allowed, so such subclasses must override this
        // method.
        throw new RuntimeException("");
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public abstract C getConstraints();

    public abstract QuestionConverter<? extends Question<?,?>, ? extends AssessmentVariableInstance<?>> convert();

    public static final class Predicates {

        /**
         * A single stateless instance is shared and returned by every call to
         * hasValidationError().
         */
        private static final Predicate<Question<?,?>> hasValidationError = new HasValidationErrorPredicate();

        public static Predicate<Question<?,?>> hasValidationError() {
            return hasValidationError;
        }

        public static final class HasValidationErrorPredicate implements Predicate<Question<?,?>> {

            @Override
            public boolean apply(Question<?,?> question) { // NOSONAR This method delivers for the interface.
                // Determine whether the question has a validation error.
                for(ValidationMessage validationMessage : question.getMessages()) {
                    if(validationMessage.getType() == ValidationMessageType.ERROR) {
                        return true;
                    }
                }
                return false;
            }
        }

    }

    /**
     * @return True, if the question was copied over during a product change.
     */
    public boolean isInitialAnswerByProductChange() {
        return initialAnswerByProductChange;
    }

    public void setInitialAnswerByProductChange(boolean initialAnswerByProductChange) {
        this.initialAnswerByProductChange = initialAnswerByProductChange;
    }

    @Override
    public boolean mayBeContextSensitive() {
        // Base questions are never context sensitive; subclasses may override this.
        return false;
    }

}
