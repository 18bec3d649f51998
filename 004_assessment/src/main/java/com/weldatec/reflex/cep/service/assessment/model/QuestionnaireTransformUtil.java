/*
 * Flattens nested question trees into lazy pre-order iterators. It uses them to find the first
 * question that matches a predicate, or every question whose id is in a list. It also reduces
 * questions to a smaller form: type, id, scope and answer, plus only the raw settings that the
 * question type needs. The traversal iterators do no work until they are consumed;
 * minimizeInformationSet drains them into a new questionnaire.
 */
package com.weldatec.reflex.cep.service.assessment.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;
import com.weldatec.reflex.cep.model.assessment.Question;
import com.weldatec.reflex.cep.model.assessment.Questionnaire;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for operations on the content in questionnaire questions, like cleaning up format-irrelevant content.
 */
public class QuestionnaireTransformUtil {

    /**
     * Searches every top-level question and its descendants in pre-order and returns the first
     * match. It returns absent when the question list is null or nothing matches.
     */
    public static Optional<Question> extractQuestion(final Questionnaire q, final Predicate<Question> questionPredicate) {
        if (q.questions != null) {
            return extractQuestion(q.questions, questionPredicate);
        }
        return Optional.absent();
    }

    private static Optional<Question> extractQuestion(final List<Question> questions,
            final Predicate<Question> questionPredicate) {
        // The transformed view is lazy, so a question's subtree is expanded only when concat
        // reaches it. tryFind therefore stops walking at the first match.
        final Iterable<Iterator<Question>> transform = Iterables.transform(questions, new Function<Question, Iterator<Question>>() {
            @Override
            public Iterator<Question> apply(final Question question) {
                return traverseQuestionTree(question);
            }
        });
        return Iterators.tryFind(Iterators.concat(transform.iterator()), questionPredicate);
    }

    /**
     * Results follow tree order, not the order of questionIds. A question whose id appears in
     * several places of the tree is returned once for each place. For example, ids ["b"] over a{b,
     * c{b}} yields both b nodes.
     */
    public static Iterator<Question> extractQuestions(final Questionnaire q, final List<String> questionIds) {
        if (q.questions != null) {
            return extractQuestions(q.questions, questionIds);
        }
        return Collections.emptyIterator();
    }

    private static UnmodifiableIterator<Question> extractQuestions(final List<Question> questions, final List<String> questionIds) {
        final Iterable<Iterator<Question>> transform = Iterables.transform(questions, new Function<Question, Iterator<Question>>() {
            @Override
            public Iterator<Question> apply(final Question question) {
                return traverseQuestionTree(question);
            }
        });
        return Iterators.filter(Iterators.concat(transform.iterator()), new Predicate<Question>() {
            @Override
            public boolean apply(final Question question) {
                // contains is a linear scan of questionIds for each visited question.
                return questionIds.contains(question.id);
            }
        });
    }

    /**
     * Returns an iterator over all questions in given input question.
     *
     * @param q
     *            question to traverse
     * @return iterator of {@link Question} objects contained in input question, including the input question itself
     */
    public static Iterator<Question> traverseQuestionTree(final Question q) {
        // A null sub-question list counts as empty, which is what ends the recursion at leaves.
        final List<Question> subQuestionList = MoreObjects.firstNonNull(q.questions, Collections.<Question> emptyList());
        final Function<Question, Iterator<Question>> subQuestionIteratorCreator = new Function<Question, Iterator<Question>>() {
            @Override
            public Iterator<Question> apply(final Question question) {
                return traverseQuestionTree(question);
            }
        };
        // The recursive call for each child happens only as iteration reaches that child, so
        // nesting depth sets the recursion depth at that moment.
        final Iterator<Iterator<Question>> questionTreeIterator = Iterables.transform(subQuestionList, subQuestionIteratorCreator).iterator();

        // The node is wrapped as an iterator of one iterator so it can be concatenated ahead of
        // the child subtree iterators.
        final UnmodifiableIterator<UnmodifiableIterator<Question>> questionIterator = Iterators.singletonIterator(Iterators
                .singletonIterator(q));

        // The inner concat gives the node's iterator and then each child's subtree iterator, and
        // the outer concat flattens them. For example, a with children b{d} and c yields a, b, d,
        // c.
        return Iterators.concat(Iterators.concat(questionIterator, questionTreeIterator));
    }

    /**
     * Each question's type must be non-null, since a switch on a null String throws
     * NullPointerException. Types not listed here keep the whole question unchanged.
     */
    public static Questionnaire minimizeInformationSet(final Iterator<Question> questions) {
        final Iterator<Question> questionIterator = Iterators.transform(questions, new Function<Question, Question>() {
            @Override
            public Question apply(final Question question) {
                final Question minimalQuestion;
                switch (question.type) {
                case "text":
                    minimalQuestion = minimalTextQuestion(question);
                    break;
                case "number":
                    minimalQuestion = minimalNumberQuestion(question);
                    break;
                case "date":
                    minimalQuestion = minimalDateQuestion(question);
                    break;
                case "singleselection":
                    minimalQuestion = minimalSingleSelectionQuestion(question);
                    break;
                case "multiselection":
                    minimalQuestion = minimalMultiSelectionQuestion(question);
                    break;
                case "assessment-factor-search":
                    minimalQuestion = minimalAssessmentFactorSearchQuestion(question);
                    break;
                default:
                    minimalQuestion = question;
                    break;
                }
                return minimalQuestion;
            }
        });
        // newArrayList drains the lazy iterator, so every transformation, and any traversal behind
        // the input, runs here.
        return Questionnaire.EMPTY.withQuestions(Lists.newArrayList(questionIterator));
    }

    private static Question minimalTextQuestion(final Question textQuestion) {
        return commonMinimalQuestion(textQuestion);
    }

    private static Question minimalNumberQuestion(final Question numberQuestion) {
        final Map<String, Object> raw = new HashMap<>();
        // put always adds the key, so the new raw map has both keys even when the source has no
        // value for them.
        raw.put("precision", numberQuestion.getRaw().get("precision"));
        raw.put("unit", numberQuestion.getRaw().get("unit"));
        return commonMinimalQuestion(numberQuestion).withRaw(raw);
    }

    private static Question minimalDateQuestion(final Question dateQuestion) {
        final Map<String, Object> raw = new HashMap<>();
        raw.put("precision", dateQuestion.getRaw().get("precision"));
        return commonMinimalQuestion(dateQuestion).withRaw(raw);
    }

    /**
     * Single selections keep "meta" and "options", while multi selections below keep only
     * "options".
     */
    private static Question minimalSingleSelectionQuestion(final Question singleSelectionQuestion) {
        final Map<String, Object> raw = new HashMap<>();
        raw.put("meta", singleSelectionQuestion.getRaw().get("meta"));
        raw.put("options", singleSelectionQuestion.getRaw().get("options"));
        return commonMinimalQuestion(singleSelectionQuestion).withRaw(raw);
    }

    private static Question minimalMultiSelectionQuestion(final Question multiSelectionQuestion) {
        final Map<String, Object> raw = new HashMap<>();
        raw.put("options", multiSelectionQuestion.getRaw().get("options"));
        return commonMinimalQuestion(multiSelectionQuestion).withRaw(raw);
    }

    /**
     * Keeps the search context questions on top of the common fields.
     */
    private static Question minimalAssessmentFactorSearchQuestion(final Question assessmentFactorSearchQuestion) {
        return commonMinimalQuestion(assessmentFactorSearchQuestion).withSearchContextQuestions(
                assessmentFactorSearchQuestion.searchContextQuestions);
    }

    /**
     * Only these four fields are copied from the source question. Text questions get nothing more,
     * and the other types add their own raw map or search context on top.
     */
    private static Question commonMinimalQuestion(final Question q) {
        return Question.EMPTY.withType(q.type).withId(q.id).withScope(q.scope).withAnswer(q.answer);
    }

}
