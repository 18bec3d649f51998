package com.weldatec.reflex.cep.model.util;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.weldatec.reflex.cep.model.assessment.AnswerModificationInfo;
import com.weldatec.reflex.cep.model.assessment.ApplicationMeta;
import com.weldatec.reflex.cep.model.assessment.Meta;
import com.weldatec.reflex.cep.model.assessment.ProductData;
import com.weldatec.reflex.cep.model.assessment.ProvidedData;
import com.weldatec.reflex.cep.model.assessment.Question;
import com.weldatec.reflex.cep.model.assessment.Questionnaire;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Utility methods for the model of the risk assessment.
 */
public final class RiskAssessmentUtil {

    private RiskAssessmentUtil() { }

    /**
     * Retrieves the identifier of a product.
     *
     * @param providedData Risk assessment data that contain product information.
     * @return The identifier of a product.
     */
    public static String getIdOfFirstProduct(List<ProvidedData> providedData) {
        // Stops at the first provided entry whose product map is non-empty; entries with null or
        // empty products are skipped. Returns null when the list holds no product at all, and a
        // null list throws.
        for (ProvidedData provided : providedData) {
            if (provided.products != null && !provided.products.isEmpty()) {
                for (Iterator<Map.Entry<String, ProductData>> i = provided.products.entrySet().iterator(); i.hasNext(); ) {
                    // Returns the first key in the map's iteration order, so which product counts
                    // as "first" depends on the map type behind products.
                    return i.next().getKey();
                }
            }
        }
        return null;
    }

    /**
     * Checks whether a question is editable by a partner.
     * In this case editable means that the partner is allowed to change the value
     * of the question.
     * <p>
     * For the moment this is just an equality test between the {@code assignedTo} property
     * of the question and the {@code partnerId} property of the partner.
     * </p>
     *
     * @param optionalAssignee An optional assignee. In case it is absent, then
     *                         the question is editable by every partner.
     * @param questionAssignee The assignee of the question.
     * @return The question is editable by a partner.
     */
    public static boolean questionIsEditable(final Optional<String> optionalAssignee, String questionAssignee) {
        if (!optionalAssignee.isPresent()) {
            return true;
        }
        return Objects.equals(optionalAssignee.get(), questionAssignee);
    }

    /**
     * Creates an updated version of an optional risk assessment. All modifications of a
     * question's answer property will lead the creation/update of that question's answer modification property.
     * @param assessment Risk assessment. If null, null is returned.
     * @param reference  A second risk assessment that is used as an answer value reference to detect modifications.
     * @return An updated version of {@code assessment}.
     */
    public static RiskAssessment createAnswerModificationsForModifiedAnswers(RiskAssessment assessment,
                                                                             RiskAssessment reference,
                                                                             String source,
                                                                             DateTime timestamp) {
        if (assessment == null) {
            return null;
        }
        // The reference must not be null even though assessment may be, because its questionnaire
        // is read here.
        return assessment.withQuestionnaire(questionnaireModifications(assessment.questionnaire, reference.questionnaire, source, timestamp));
    }

    static Questionnaire questionnaireModifications(Questionnaire questionnaire, Questionnaire reference, String source,
                                                    DateTime timestamp) {
        if (questionnaire == null) {
            return null;
        }
        // A non-null questionnaire requires a non-null reference questionnaire, since
        // reference.questions is read here.
        return questionnaire.withQuestions(questionListModifications(questionnaire.questions, reference.questions, source, timestamp));
    }

    static List<Question> questionListModifications(final List<Question> questions,
                                                    List<Question> references,
                                                    final String source,
                                                    final DateTime timestamp) {
        if (questions == null) {
            return null;
        }
        // A null reference list is treated as empty, so every question keeps its existing
        // modification info.
        final List<Question> nonNullReferences = MoreObjects.firstNonNull(references, Collections.<Question>emptyList());

        // Lists.transform returns a lazy view, so the mapping and reference lookup run again on
        // every access and nothing is copied; the result changes if the questions or references
        // lists change.
        return Lists.transform(questions, new Function<Question, Question>() {
            @Override
            public Question apply(final Question question) {

                // The reference is matched by id with a linear search, taking the first match;
                // with duplicate ids in the references only the first one is compared.
                Optional<Question> reference = Iterables.tryFind(nonNullReferences, new Predicate<Question>() {
                    @Override
                    public boolean apply(final Question referenceCandidate) {
                        return Objects.equals(question.id, referenceCandidate.id);
                    }
                });

                return questionModification(question, reference, source, timestamp);
            }
        });
    }

    static Question questionModification(Question question, Optional<Question> reference, String source,
                                          DateTime timestamp) {
        AnswerModificationInfo answerModificationInfo;
        // The old modification info is kept when there is no reference question with the same id
        // or when the answers are equal; only a changed answer gets fresh info with this source
        // and timestamp.
        if (!reference.isPresent() || Objects.equals(question.answer, reference.get().answer)) {
            answerModificationInfo = question.answerModification;
        } else {
            answerModificationInfo = AnswerModificationInfo.EMPTY
                    .withSource(source)
                    .withTimestamp(timestamp);
        }
        // Nested questions are compared against the reference's nested questions; a missing
        // reference or null nested list gives an empty reference list.
        List<Question> questionsReferences = reference.transform(new Function<Question, List<Question>>() {
            @Override
            public List<Question> apply(Question input) {
                if (input.questions == null) {
                    return Collections.emptyList();
                }
                return input.questions;
            }
        }).or(Collections.<Question>emptyList());
        return question
                .withAnswerModification(answerModificationInfo)
                .withQuestions(questionListModifications(question.questions, questionsReferences, source, timestamp));
    }

    /**
     * Updates the given source RiskAssessment object
     * by overwriting fields of the source object
     * with the information from the update object.
     *
     * @param source Source risk assessment that should be updated.
     * @param update A second risk assessment object. Only fields which contain information are used for update.
     * @return An updated object from the source object.
     */
    public static RiskAssessment updatedWithUserChanges(RiskAssessment source,
                                                        RiskAssessment update,
                                                        Optional<String> requiredAssignee,
                                                        String modificationSource) {
        // The questionnaire is merged with the assignee rule, while the application meta only
        // takes the cep settings from the update. A null source or update throws here.
        return source.withQuestionnaire(questionnaireUpdatedWithUserChanges(source.questionnaire, update.questionnaire, requiredAssignee, modificationSource))
                .withMeta(applicationMetaUpdatedWithUserChanges(source.meta, update.meta));
    }

    static ApplicationMeta applicationMetaUpdatedWithUserChanges(ApplicationMeta source, ApplicationMeta update) {
        // An update without cep settings leaves the source meta unchanged, even if source is null.
        if (update == null || update.cep == null) {
            return source;
        }
        ApplicationMeta sourceOrEmpty = (source == null) ? ApplicationMeta.EMTPY : source;
        return sourceOrEmpty.withCepMeta(applicationCepMetaUpdatedWithUserChanges(sourceOrEmpty.cep, update.cep));
    }

    static Meta metaUpdatedWithUserChanges(Meta source, Meta update) {
        if (update == null || update.cep == null) {
            return source;
        }
        Meta sourceOrEmpty = (source == null) ? Meta.EMTPY : source;
        return sourceOrEmpty.withCepMeta(cepMetaUpdatedWithUserChanges(sourceOrEmpty.cep, update.cep));
    }

    static ApplicationMeta.Cep applicationCepMetaUpdatedWithUserChanges(ApplicationMeta.Cep source, ApplicationMeta.Cep update) {
        if (update == null) {
            return source;
        }
        ApplicationMeta.Cep sourceOrEmpty = (source == null) ? ApplicationMeta.Cep.EMPTY : source;
        // autoSubmit and ui are both taken from the update as they are, so a null value in the
        // update overwrites a set value in the source.
        return sourceOrEmpty.withAutoSubmit(update.autoSubmit).withUi(update.ui);
    }

    static Meta.Cep cepMetaUpdatedWithUserChanges(Meta.Cep source, Meta.Cep update) {
        if (update == null) {
            return source;
        }
        Meta.Cep sourceOrEmpty = (source == null) ? Meta.Cep.EMPTY : source;
        return sourceOrEmpty.withAutoSubmit(update.autoSubmit).withUi(update.ui);
    }

    static Questionnaire questionnaireUpdatedWithUserChanges(Questionnaire source,
                                                             Questionnaire update,
                                                             Optional<String> requiredAssignee,
                                                             String modificationSource) {
        // A null source stays null; the update cannot create a questionnaire.
        if (source == null) {
            return null;
        }
        if (update == null) {
            return source;
        }
        Questionnaire sourceWithUpdatedMeta = source.withMeta(metaUpdatedWithUserChanges(source.meta, update.meta));
        // A null question list in the update keeps the source questions; only the meta is merged
        // then.
        return update.questions == null ? sourceWithUpdatedMeta
          : sourceWithUpdatedMeta.withQuestions(questionListUpdatedWithUserChanges(source.questions,
                update.questions, requiredAssignee, modificationSource));
    }

    static List<Question> questionListUpdatedWithUserChanges(final List<Question> source,
                                                             List<Question> update,
                                                             Optional<String> requiredAssignee,
                                                             String modificationSource) {
        // A null source with a non-null update throws, because the loop reads source.size().
        if (update == null) {
            return source;
        }
        // TODO Can we make this transform() inside of Lists.transform?
        List<Question> updateQuestions = new ArrayList<>(source.size());
        // The result follows the order and membership of the source: update questions whose id is
        // not in the source are dropped, and source questions without a match are kept unchanged.
        for (final Question sourceQ : source) {
            Question updateQ = Iterables.tryFind(update, new Predicate<Question>() {
                @Override
                public boolean apply(Question q) {
                    return Objects.equals(sourceQ.id, q.id);
                }
            }).orNull();
            updateQuestions.add(questionUpdatedWithUserChanges(sourceQ, updateQ, requiredAssignee, modificationSource));
        }
        return updateQuestions;
    }

    static Question questionUpdatedWithUserChanges(Question source,
                                                   Question update,
                                                   Optional<String> requiredAssignee,
                                                   String modificationSource) {
        if (update == null) {
            return source;
        }

        // For a question the assignee may not edit, the answer and unit stay as in the source, but
        // meta, elements and nested questions are still merged.
        boolean questionIsEditableForAssignee = questionIsEditable(requiredAssignee, source.assignedTo);
        // A tagged question whose answer was last modified by a different source is kept unchanged.
        if (questionIsEditableForAssignee &&
                (hasTag(source, "HideIfAnsweredByDifferentSource") || hasTag(source, "ShowEvenIfNotAssignedTo"))) {
            if (source.answerModification != null) {
                String modifierId = source.answerModification.source;
                // A tagged question last changed by another non-empty source is returned whole, so
                // its nested questions and elements are not merged either.
                if (!Strings.isNullOrEmpty(modifierId) && !modifierId.equals(modificationSource)) {
                    return source;
                }
            }
        }
        // An editable question takes the update's answer and unit even when they are null.
        Object winningAnswer = questionIsEditableForAssignee ? update.answer : source.answer;
        String winningUnit = questionIsEditableForAssignee ? update.unit : source.unit;
        return source.withAnswer(winningAnswer)
          .withMeta(metaUpdatedWithUserChanges(source.meta, update.meta))
          .withElements(questionListUpdatedWithUserChanges(source.elements, update.elements, requiredAssignee, modificationSource))
          .withUnit(winningUnit)
          .withQuestions(questionListUpdatedWithUserChanges(source.questions, update.questions, requiredAssignee, modificationSource));

    }

    @SuppressWarnings("unchecked")
    static boolean hasTag(Question q, String tag) {
        // Only the presence of the key counts, whatever its value. A "tags" value that is not a
        // map throws a ClassCastException.
        if (q.getRaw().containsKey("tags")) {
            Map<String, Object> tags = (Map<String, Object>) q.getRaw().get("tags");
            if (tags.containsKey(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets all declarative statements from a Risk Assessment Object.
     */

    public static Map<String, List<String>> getDeclarativeStatements(final RiskAssessment riskAssessment) {

        // The top-level questions start in the group named by the empty string until an assessment
        // factor group is reached.
        if (riskAssessment.questionnaire != null && riskAssessment.questionnaire.questions != null) {
            return getDeclarativeStatements(riskAssessment.questionnaire.questions, "");
        }
        return Collections.emptyMap();
    }


    /**
     * Gets all declarative statements from a collection of questionnaire questions. Returns a map that maps  assessment factor groups
     * to declarative statements.
     *
     */
    private static Map<String, List<String>> getDeclarativeStatements(final List<Question> questions, final String assessmentFactorGroup) {
        Map<String, List<String>> declarativeStmts = new HashMap<>();


        for (Question question : questions) {
            String currentGroup;

            // A group question starts a new group from its caption, which applies to its own
            // statements and all nested questions below it.
            if (question.isAssessmentFactorGroup()) {
                currentGroup = question.caption;
            } else {
                currentGroup = assessmentFactorGroup;
            }

            if ((question.declarativeStatements != null) && (!question.declarativeStatements.isEmpty())) {
                // Statements from several questions in the same group are appended in order;
                // duplicates are kept.
                if (declarativeStmts.containsKey(currentGroup)) {
                    declarativeStmts.get(currentGroup).addAll(question.declarativeStatements);
                } else {
                    // A copy is stored so that later addAll calls never change the question's own
                    // list.
                    declarativeStmts.put(currentGroup, new ArrayList<>(question.declarativeStatements));
                }
            }

            if (question.questions != null) {
                // Results from nested questions are merged into this level's lists by group key,
                // so the same group name at different depths ends up in one list.
                for (Map.Entry<String, List<String>> entry : getDeclarativeStatements(question.questions, currentGroup).entrySet()) {
                    if (declarativeStmts.containsKey(entry.getKey())) {
                        declarativeStmts.get(entry.getKey()).addAll(entry.getValue());
                    } else {
                        declarativeStmts.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    }

                }
            }
        }

        return declarativeStmts;
    }

}
