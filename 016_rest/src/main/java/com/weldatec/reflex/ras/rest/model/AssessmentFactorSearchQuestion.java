/*
 * A question in the REST model whose answer is an ordered set of assessment factors that were
 * found through a search. The nested Factory builds it from a runtime question node or variable.
 * It copies the search language, the next-unused-factor settings, the count constraints and the
 * required variables, which become search-context questions. The nested Converter turns the
 * answered factors back into runtime factor references. Between requests, the two restore methods
 * refill data that a newer copy lacks, and each answered factor is completed from the enclosing
 * risk assessment or the search service. Links and searchId are computed on first read and cached,
 * so they reflect the structure and knowledge base present at that moment.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorSearchVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;
import com.weldatec.reflex.ras.rest.service.ServiceLocator;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorNotFoundException;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.IncompleteSearchQuestionnaireException;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.MultipleAssessmentFactorsFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AssessmentFactorSearchQuestion
        extends Question<LinkedHashSet<AssessmentFactor>, QuestionConstraints> {

    /**
     * Not serialized. It is set by the constructor, copied by restoreMissingStaticDataFrom, or
     * taken from RequestContext the first time getLinks runs without one.
     */
    @JsonIgnore
    private KnowledgeBaseInfo knowledgeBaseInfo;

    /**
     * A cache for getLinks, where null means "rebuild on next read". It is kept out of
     * serialization here, and the links reach JSON through the annotated getter instead.
     */
    @JsonIgnore
    private transient List<Link> links;

    /**
     * Serialized as "input". restoreVolatileDataFrom is the only place that carries it over from
     * another copy.
     */
    @JsonPropertyDescription("The search term that most recently has been provided by the user.")
    @JsonProperty("input")
    private String currentSearchTerm;

    /**
     * Either null or a set whose iteration order is the order the factors were added. An empty set
     * counts as unanswered in hasAnswer.
     */
    @JsonPropertyDescription(
            "The assessment-factors that have been given for an answer to this question.")
    @JsonProperty
    private LinkedHashSet<AssessmentFactor> answer;

    /**
     * Entry point for building the question from a runtime questionnaire node through
     * Factory.createQuestion.
     */
    public static Factory from(final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
        return new Factory(rasQuestionNode);
    }

    public static Factory from(final AssessmentFactorSearchVariable rasAssessmentVariable) {
        return new Factory(rasAssessmentVariable);
    }

    /**
     * Created empty with the question and filled afterwards by Factory.applyConstraints, so it is
     * never null.
     */
    @JsonPropertyDescription("The constraints that apply to this question.")
    @JsonProperty
    private final AssessmentFactorSearchQuestionConstraints constraints = new AssessmentFactorSearchQuestionConstraints();

    /**
     * A cache for getSearchId. It is computed only while null, and it is replaced by setSearchId
     * and by restoreMissingStaticDataFrom.
     */
    @JsonIgnore
    private String searchId;

    @JsonPropertyDescription("The language in which the search terms for this question must "
            + "be specified")
    @JsonProperty("searchLanguage")
    private Language searchLanguage;

    /**
     * Variable ids the search depends on. When the list is non-empty, getLinks builds the search
     * link as requiring a questionnaire.
     */
    @JsonProperty("searchContextQuestions")
    @JsonPropertyDescription("")
    private final List<String> searchContextQuestions = new ArrayList<>();

    /**
     * Holds the id given to the constructor wrapped with a null label, or null when no id was
     * given.
     */
    @JsonProperty("nextUnusedFactor")
    @JsonPropertyDescription("The next factor that should be added as answer if an applicant "
            + "requests a new section")
    private final LabeledAssessmentFactorReference nextUnusedFactor;

    @JsonProperty("exposesNextUnusedFactor")
    @JsonPropertyDescription("States that this search question exposes next unused assessment "
            + "factors if an unused assessment factor is available")
    private final boolean exposesNextUnusedFactor;

    /**
     * The questionnaire element type is fixed by this class, and only the id, language, flags and
     * knowledge base vary per instance.
     */
    public AssessmentFactorSearchQuestion(
            final String id,
            final Language searchLanguage,
            final boolean exposesNextUnusedFactor,
            final String nextUnusedFactor,
            final KnowledgeBaseInfo knowledgeBase) {
        super(id, QuestionnaireElementType.ASSESSMENT_FACTOR_SEARCH_QUESTION);
        this.searchLanguage = searchLanguage;
        this.knowledgeBaseInfo = knowledgeBase;
        this.exposesNextUnusedFactor = exposesNextUnusedFactor;
        this.nextUnusedFactor = (nextUnusedFactor == null)
                ? null
                : new LabeledAssessmentFactorReference(nextUnusedFactor, null);
    }

    /**
     * Gives the two final fields null and false. searchLanguage and knowledgeBaseInfo stay null
     * until they are restored or read lazily.
     */
    @SuppressWarnings("unused")
    private AssessmentFactorSearchQuestion() {
        this.nextUnusedFactor = null;
        this.exposesNextUnusedFactor = false;
    }

    @Override
    public boolean mayBeContextSensitive() {
        return true;
    }

    /**
     * When the superclass reports true, it returns true at once without copying the search term.
     * Otherwise it copies the other question's current search term and returns false. The cast
     * requires the element to be of this same class.
     */
    @Override
    boolean restoreVolatileDataFrom(final QuestionnaireElement questionnaireElement) {
        if (super.restoreVolatileDataFrom(questionnaireElement)) {
            return true;
        }

        final AssessmentFactorSearchQuestion other =
                (AssessmentFactorSearchQuestion) questionnaireElement;

        this.currentSearchTerm = other.currentSearchTerm;

        return false;
    }

    /**
     * Fills only the fields still null or empty from the other question, so values already present
     * win. After that, each answered factor gets its missing static data from a fuller copy of the
     * same factor.
     */
    @Override
    void restoreMissingStaticDataFrom(final Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);

        final AssessmentFactorSearchQuestion other =
                (AssessmentFactorSearchQuestion) question;

        if (this.searchLanguage == null) {
            this.searchLanguage = other.searchLanguage;
        }

        if (this.searchContextQuestions.isEmpty()) {
            this.searchContextQuestions.addAll(other.searchContextQuestions);
        }

        if (this.knowledgeBaseInfo == null) {
            this.knowledgeBaseInfo = other.knowledgeBaseInfo;
        }

        // Unlike the fields above, this one is overwritten unconditionally. Calling getSearchId on
        // the other question may compute and cache its id first.
        this.searchId = other.getSearchId();
        // Clearing the cache makes the next getLinks call rebuild the links from the restored
        // knowledge base, search id and language.
        this.links = null;

        if (this.isAnswered()) {
            final RiskAssessment riskAssessment = inferRiskAssessment(this);

            final AssessmentFactorSearchService assessmentFactorSearchService =
                    ServiceLocator.assessmentFactorSearchService();

            // For each factor, the risk assessment reached through the question's containers is
            // tried first. The search service is asked by id and search language only when the
            // risk assessment is absent or lacks the factor.
            for (final AssessmentFactor assessmentFactor : this.answer) {
                AssessmentFactor otherAssessmentFactor = null;

                if (riskAssessment != null) {
                    otherAssessmentFactor = riskAssessment
                            .getAssessmentFactor(assessmentFactor.getId());
                }

                if (otherAssessmentFactor == null) {
                    otherAssessmentFactor = assessmentFactorSearchService.findAssessmentFactor()
                            .byId(assessmentFactor.getId(), this.searchLanguage);
                }

                // A factor found by neither source is left as it is.
                if (otherAssessmentFactor != null) {
                    assessmentFactor.restoreMissingStaticDataFrom(otherAssessmentFactor);
                }
            }
        }
    }

    /**
     * Walks upward recursively through the defining structure, the answered list or the defining
     * list until it reaches a question with none of these. It then returns that question's
     * questionnaire risk assessment, or null when there is no questionnaire. For example, a
     * question in a structure inside a top-level list prototype resolves through the structure,
     * then the list, to the list's questionnaire.
     */
    private static RiskAssessment inferRiskAssessment(final Question<?, ?> question) {
        if (question.isMemberOfStructure()) {
            return inferRiskAssessment(question.getDefiningStructure());
        } else if (question.isAnswerOfList()) {
            return inferRiskAssessment(question.getAnsweredList());
        } else if (question.isPrototypeOfList()) {
            return inferRiskAssessment(question.getDefiningList());
        } else {
            final Questionnaire questionnaire = question.getQuestionnaire();

            if (questionnaire != null) {
                return questionnaire.getRiskAssessment();
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the named query parameter from the first link whose relation types include
     * "search-assessmentfactors". It returns Guava's absent value when no link matches, and
     * reading the links may build them.
     */
    @Deprecated
    public Optional<String> getLinkQueryParameter(final String queryParameterLink) {
        for (final Link link : this.getLinks()) {
            if (link.getRelationTypes().contains("search-assessmentfactors")) {
                return Optional.of(link.getQueryParams().get(queryParameterLink));
            }
        }

        return Optional.absent();
    }

    /**
     * Returns the first link, in list order, whose relation types contain rel, or null. Calling
     * getLinks triggers the lazy build.
     */
    public Link getLink(final String rel) {
        for (final Link link : this.getLinks()) {
            if (link.getRelationTypes().contains(rel)) {
                return link;
            }
        }

        return null;
    }

    /**
     * The list is reused and refilled rather than replaced, and the elements of the argument are
     * copied with addAll, so the argument must be non-null.
     */
    public void setLinks(final List<Link> links) {
        if (this.links == null) {
            this.links = new ArrayList<>();
        } else {
            this.links.clear();
        }

        this.links.addAll(links);
    }

    /**
     * Builds the links once and caches them. If no knowledge base is known, it borrows the one
     * from RequestContext and keeps it for later. The search link carries the search id, the
     * search language and whether context questions are required.
     */
    @JsonProperty("links")
    @JsonPropertyDescription("The information for calling the REST resource that may be used to search "
            + "for assessment-factors.")
    public List<Link> getLinks() {
        if (this.links == null) {
            if (this.knowledgeBaseInfo == null) {
                this.knowledgeBaseInfo = RequestContext.getKnowledgeBase();
            }

            if (this.knowledgeBaseInfo != null) {
                final boolean isQuestionnaireRequired = !this.searchContextQuestions.isEmpty();

                this.links = Link.LinkListBuilder.links()
                        .context(this.knowledgeBaseInfo)
                        .linkToSearchAssessmentFactors(
                                false,
                                this.getSearchId(),
                                this.getSearchLanguage(),
                                isQuestionnaireRequired)
                        .build();
            } else {
                // An empty list is cached too, so later calls do not retry the knowledge base
                // until setLinks or restoreMissingStaticDataFrom resets the links.
                this.links = new ArrayList<>();
            }
        }

        return this.links;
    }

    public String getCurrentSearchTerm() {
        return this.currentSearchTerm;
    }

    public void setCurrentSearchTerm(final String currentSearchTerm) {
        this.currentSearchTerm = currentSearchTerm;
    }

    /**
     * Copies into a fresh set, so later changes to the caller's set do not affect this answer. A
     * null argument clears the answer.
     */
    @Override
    public void setAnswer(final LinkedHashSet<AssessmentFactor> answer) {
        if (answer == null) {
            this.answer = null;
        } else {
            this.answer = Sets.newLinkedHashSet();
            this.answer.addAll(answer);
        }
    }

    /**
     * Duplicates in the arguments collapse according to the equality of AssessmentFactor, and the
     * first occurrence keeps its position.
     */
    public void setAnswer(final AssessmentFactor... answer) {
        this.setAnswer(new LinkedHashSet<>(Arrays.asList(answer)));
    }

    @Override
    public void setAnswer(final LinkedHashSet<AssessmentFactor> answer,
            final AnswerModificationInfo answerModificationInfo) {
        this.setAnswer(answer);
        this.setAnswerModificationInfo(answerModificationInfo);
    }

    /**
     * With no value, it clears the answer and succeeds. Otherwise it parses the values as strings,
     * picks the descriptor (Id by default) and looks up each value. A failed lookup adds only a
     * warning, and the answer is replaced only when at least one factor was found. For example,
     * values ["a","b"] where b is unknown give an answer of {a}, one warning and true. Every path
     * that returns false sets an error message and leaves the previous answer unchanged.
     */
    @Override
    public boolean setAnswer(final AnswerData answerData, final Questionnaire context) {
        // The finder is scoped to the given questionnaire context and to this question's search
        // id. The search id may be computed and cached here.
        final AssessmentFactorSearchService.FindAssessmentFactor findAssessmentFactor = ServiceLocator
                .assessmentFactorSearchService()
                .findAssessmentFactor()
                .usingContext(context)
                .forQuestion(this.getSearchId());

        if (!answerData.hasValue()) {
            this.setAnswer((LinkedHashSet<AssessmentFactor>) null);
            return true;
        }

        List<String> providedAssessmentFactorValues;

        try {
            providedAssessmentFactorValues = answerData.valueAsList(String.class);
        } catch (final InvalidFormatException e) {
            answerData.setErrorMessage("Invalid answer value format");
            return false;
        }

        AssessmentFactorValueDescriptor assessmentFactorValueDescriptor =
                AssessmentFactorValueDescriptor.Id;

        if (answerData.hasDescriptor()) {
            try {
                assessmentFactorValueDescriptor =
                        AssessmentFactorValueDescriptor.from(answerData.descriptorAsString());
            } catch (IllegalArgumentException | InvalidFormatException e) {
                answerData.setErrorMessage("Invalid answer descriptor", e);
                return false;
            }
        }

        final LinkedHashSet<AssessmentFactor> identifiedAssessmentFactors =
                new LinkedHashSet<>();

        // Lookups follow the order of the values, so the resulting set keeps that order, and a
        // value that resolves to the same factor twice is stored once.
        switch (assessmentFactorValueDescriptor) {
            case Id:
                for (final String assessmentFactorId : providedAssessmentFactorValues) {
                    try {
                        identifiedAssessmentFactors
                                .add(findAssessmentFactor.byId(
                                        assessmentFactorId,
                                        this.getSearchLanguage()));
                    } catch (final AssessmentFactorNotFoundException e) {
                        answerData.addWarningMessage(e.getShortMessage(), e);
                    } catch (final IncompleteSearchQuestionnaireException e) {
                        answerData.addWarningMessage(e.getMessage(), e);
                    }
                }

                break;

            case Label:
                for (final String assessmentFactorLabel : providedAssessmentFactorValues) {
                    try {
                        identifiedAssessmentFactors
                                .add(findAssessmentFactor.byLabel(
                                        assessmentFactorLabel,
                                        this.getSearchLanguage()));
                    } catch (final AssessmentFactorNotFoundException e) {
                        answerData.addWarningMessage(e.getShortMessage(), e);
                    } catch (final MultipleAssessmentFactorsFoundException e) {
                        answerData.addWarningMessage(e.getShortMessage(), e);
                    }
                }

                break;

            // Any other descriptor identifies nothing, which leads to the error below.
            default:
                break;
        }

        if (identifiedAssessmentFactors.isEmpty()) {
            answerData.setErrorMessage("No assessment factors could be identified to answer the question.");
            return false;
        }

        this.setAnswer(identifiedAssessmentFactors);

        return true;
    }

    /**
     * Resolves factors without any questionnaire context.
     */
    @Override
    public boolean setAnswer(final AnswerData answerData) {
        return this.setAnswer(answerData, (Questionnaire) null);
    }

    @Override
    public void removeAnswer() {
        this.answer = null;
    }

    /**
     * Ignores null and creates the set on first use. It returns this so calls can be chained.
     */
    public AssessmentFactorSearchQuestion addToAnswer(final AssessmentFactor assessmentFactor) {
        if (assessmentFactor == null) {
            return this;
        }

        if (this.answer == null) {
            this.answer = Sets.newLinkedHashSet();
        }

        this.answer.add(assessmentFactor);

        return this;
    }

    /**
     * Rebuilds the set without the factors whose id matches, keeping the order of the rest.
     * Removing the last factor leaves an empty set rather than null, which hasAnswer treats as
     * unanswered.
     */
    public AssessmentFactorSearchQuestion removeFromAnswer(final String assessmentFactorId) {
        if ((!this.hasAnswer()) || (assessmentFactorId == null)) {
            return this;
        }

        final LinkedHashSet<AssessmentFactor> modifiedAnswer = Sets.newLinkedHashSet();

        for (final AssessmentFactor assessmentFactor : this.answer) {
            if (assessmentFactorId.equals(assessmentFactor.getId())) {
                continue;
            }

            modifiedAnswer.add(assessmentFactor);
        }

        this.setAnswer(modifiedAnswer);

        return this;
    }

    @Override
    public LinkedHashSet<AssessmentFactor> getAnswer() {
        return this.answer;
    }

    /**
     * A linear scan by id that returns the first match. It returns null when there is no answer,
     * when the id is null or when nothing matches.
     */
    public AssessmentFactor getAnswerElement(final String assessmentFactorId) {
        if (!this.hasAnswer()) {
            return null;
        }

        if (assessmentFactorId == null) {
            return null;
        }

        for (final AssessmentFactor assessmentFactor : this.answer) {
            if (assessmentFactorId.equals(assessmentFactor.getId())) {
                return assessmentFactor;
            }
        }

        return null;
    }

    @Override
    public boolean hasAnswer() {
        return ((this.answer != null) && (!this.answer.isEmpty()));
    }

    @Override
    public boolean mayBePartiallyAnswered() {
        return false;
    }

    /**
     * A blank or null id always yields false, even when the answer is present.
     */
    public boolean isAnsweredWith(final String assessmentFactorId) {
        boolean isAnsweredWith = false;

        if (StringUtils.isBlank(assessmentFactorId)) {
            return false;
        }

        if (this.hasAnswer()) {
            for (final AssessmentFactor assessmentFactor : this.answer) {
                if (assessmentFactorId.equals(assessmentFactor.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public AssessmentFactorSearchQuestionConstraints getConstraints() {
        return this.constraints;
    }

    @Override
    public Converter convert() {
        return new Converter(this);
    }

    /**
     * Computed once and cached. A question outside any structure or list prototype uses its
     * unscoped id. Otherwise the unscoped ids are joined with dots from the outermost defining
     * structure or list down to this question. For example, q in structure s inside list prototype
     * l gives "l.s.q". The walk follows only defining structures and defining lists.
     */
    @JsonProperty("searchId")
    public String getSearchId() {
        if (this.searchId == null) {
            if ((!isMemberOfStructure()) && (!isPrototypeOfList())) {
                this.searchId = this.getUnscopedId();
            } else {
                final StringBuilder questionSearchIdBuilder = new StringBuilder();

                Question<?, ?> question = this;
                do {
                    if (questionSearchIdBuilder.length() > 0) {
                        questionSearchIdBuilder.insert(0, ".");
                    }
                    questionSearchIdBuilder.insert(0, question.getUnscopedId());

                    if (question.isMemberOfStructure()) {
                        question = question.getDefiningStructure();
                    } else if (question.isPrototypeOfList()) {
                        question = question.getDefiningList();
                    } else {
                        question = null;
                    }
                } while (question != null);

                this.searchId = questionSearchIdBuilder.toString();
            }
        }

        return this.searchId;
    }

    /**
     * Shares the JSON name with the getter, so a deserialized id is stored as it is and stops the
     * recomputation in getSearchId.
     */
    @JsonProperty("searchId")
    public void setSearchId(final String searchId) {
        this.searchId = searchId;
    }

    public Language getSearchLanguage() {
        return this.searchLanguage;
    }

    public boolean requiresSearchContextQuestions() {
        return !this.searchContextQuestions.isEmpty();
    }

    /**
     * Returns a read-only view of the internal list, so changes go through
     * setSearchContextQuestions.
     */
    public List<String> getSearchContextQuestions() {
        return Collections.unmodifiableList(this.searchContextQuestions);
    }

    /**
     * Clears first, so passing null or an empty list removes all context questions.
     */
    public void setSearchContextQuestions(final List<String> searchContextQuestions) {
        this.searchContextQuestions.clear();

        if (searchContextQuestions != null) {
            this.searchContextQuestions.addAll(searchContextQuestions);
        }
    }

    public LabeledAssessmentFactorReference getNextUnusedFactor() {
        return this.nextUnusedFactor;
    }

    public boolean getExposesNextUnusedFactor() {
        return this.exposesNextUnusedFactor;
    }

    /**
     * Converts the REST question into a runtime search-variable instance whose factor references
     * come from the answer.
     */
    public static final class Converter extends
            QuestionConverter<AssessmentFactorSearchQuestion, AssessmentFactorSearchVariableInstance> {

        private Converter(final AssessmentFactorSearchQuestion restQuestion) {
            super(restQuestion);
        }

        /**
         * Any runtime exception during conversion is rethrown as ModelConversionException carrying
         * this question.
         */
        @Override
        public AssessmentFactorSearchVariableInstance toRASAssessmentVariable() {
            try {
                return AssessmentVariableInstanceFactory
                        .createAssessmentFactorSearchVariableInstance(
                                this.toRASAssessmentVariableId(),
                                this.toRASScope(),
                                this.toRASAssessmentFactorReferences());
            } catch (final RuntimeException e) {
                throw new ModelConversionException(this.restQuestion, e);
            }
        }

        /**
         * Preserves the answer's order, and returns an empty array when the question has no
         * answer.
         */
        private com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference[] toRASAssessmentFactorReferences() {
            final List<com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference> rasAssessmentFactorReferences = new ArrayList<>();

            if (this.restQuestion.hasAnswer()) {
                for (final AssessmentFactor restAssessmentFactor : this.restQuestion.getAnswer()) {
                    rasAssessmentFactorReferences
                            .add(restAssessmentFactor.convert().toRASAssessmentFactorReference());
                }
            }

            return rasAssessmentFactorReferences
                    .toArray(new com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference[0]);
        }
    }

    /**
     * Builds the REST question from the runtime side. createQuestion first constructs the
     * question, then applies constraints and required variables to it.
     */
    public static final class Factory
            extends
            QuestionFactory<Factory, AssessmentFactorSearchQuestion, AssessmentFactorSearchVariable> {

        private Factory(final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            super(rasQuestionNode);
        }

        private Factory(final AssessmentFactorSearchVariable rasAssessmentVariable) {
            super(rasAssessmentVariable);
        }

        @Override
        protected AssessmentFactorSearchQuestion createQuestion() {
            // The language comes from the factory context, the knowledge base from the current
            // request, and an absent next-unused-factor id becomes null.
            final AssessmentFactorSearchQuestion restQuestion =
                    new AssessmentFactorSearchQuestion(
                            this.questionnaireElementId(),
                            this.context.getLanguage(),
                            this.rasAssessmentVariable.getExposesNextUnusedFactor(),
                            this.rasAssessmentVariable.getNextUnusedFactor().orElse(null),
                            RequestContext.getKnowledgeBase());

            this.applyConstraints(restQuestion);
            this.applyRequiredVariables(restQuestion);

            return restQuestion;
        }

        @Override
        protected List<String> createReflexiveOn(
                final com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            return null;
        }

        /**
         * Copies only the values that are present. When the variable has no constraints at all,
         * the question keeps its empty constraints.
         */
        private void applyConstraints(final AssessmentFactorSearchQuestion restQuestion) {
            final AssessmentFactorSearchVariableConstraints rasConstraints =
                    this.rasAssessmentVariable.getConstraints();

            final AssessmentFactorSearchQuestionConstraints questionConstraints =
                    restQuestion.getConstraints();

            if (rasConstraints != null) {
                rasConstraints.getMinimalFactorCount()
                        .ifPresent(questionConstraints::setMinNumberOfFactors);

                rasConstraints.getMaximalFactorCount()
                        .ifPresent(questionConstraints::setMaxNumberOfFactors);

                rasConstraints.getMinimalFactorCountViolationMessage()
                        .ifPresent(questionConstraints::setMinNumberOfFactorsViolationMessage);

                rasConstraints.getMaximalFactorCountViolationMessage()
                        .ifPresent(questionConstraints::setMaxNumberOfFactorsViolationMessage);
            }
        }

        /**
         * Each required variable id becomes a search-context question in the variable's order. An
         * empty collection leaves the list untouched.
         */
        private void applyRequiredVariables(final AssessmentFactorSearchQuestion restQuestion) {
            final Collection<AssessmentVariableId> rasRequiredVariables =
                    this.rasAssessmentVariable.getRequiredVariables();

            if (!rasRequiredVariables.isEmpty()) {
                final List<String> searchContextQuestions = new ArrayList<>();

                for (final AssessmentVariableId rasRequiredVariable : rasRequiredVariables) {
                    searchContextQuestions.add(rasRequiredVariable.getVariableId());
                }

                restQuestion.setSearchContextQuestions(searchContextQuestions);
            }
        }
    }
}
