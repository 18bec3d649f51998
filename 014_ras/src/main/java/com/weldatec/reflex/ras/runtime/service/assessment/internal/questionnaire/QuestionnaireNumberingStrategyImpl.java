/*
 * Numbers questionnaire node builders hierarchically using a stack of counters, one per depth. A
 * node that gets a number pushes a fresh level for its children and, on the way back up, pops that
 * level and advances its own counter. A node tagged QuestionNumber takes the tag value as its
 * number and starts a separate counter stack under it. Questions under factor nodes are numbered
 * after the regular nodes, under a leading 0.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire;

import com.google.common.base.Joiner;
import com.weldatec.reflex.ras.runtime.api.questionnaire.AssessmentFactorNode;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

class QuestionnaireNumberingStrategyImpl implements QuestionnaireNumberingStrategy {

    private static final String QUESTION_NUMBER_TAG = "QuestionNumber";
    private static final String NO_NUMBERING_TAG = "NoNumbering";


    /**
     * Counter stack with the innermost level on top. Pushes and pops are balanced, so it is empty
     * again after applyNumbers returns.
     */
    private Deque<AtomicInteger> index = new LinkedList<>();


    /**
     * Set only inside a static-number context, where it is put in front of every generated number.
     */
    private String currentPrefix;


    /**
     * Regular nodes start at level 1, so the first numbered top node gets "1", its first child
     * "1.1", and the next top node "2".
     */
    @Override
    public final void applyNumbers(QuestionnaireImpl.Builder questionnaireImpl) {
        Objects.requireNonNull(questionnaireImpl);

        enterChildrenLevel(1);
        visitNodes(questionnaireImpl.getNodeBuilder());
        leaveChildrenLevel();
        visitFactorNodes(questionnaireImpl.getFactorNodeBuilder());

    }

    /**
     * Factor nodes, hidden questions and nodes directly tagged NoNumbering get no number. Their
     * children are still visited, at the same level.
     */
    private boolean shouldGenerateNumberFor(QuestionnaireNode.Builder<?> node) {
        if (node instanceof AssessmentFactorNode.Builder) {
            //we don't want numbers for factor nodes
            return false;
        }

        if (node instanceof Question.Builder && ((Question.Builder) node).isHidden()) {
            return false;
        }

        return !node.getTags().containsDirectlyAssignedTag(NO_NUMBERING_TAG);
    }

    /**
     * A node without a number neither pushes a level nor advances the counter, so its children
     * continue the sibling sequence. If unnumbered node U holding A and B sits before numbered
     * node C at level 1, then A, B and C get 1, 2 and 3.
     */
    private void visitNodes(List<QuestionnaireNode.Builder<?>> nodes) {
        for (QuestionnaireNode.Builder<?> node : nodes) {
            Deque<AtomicInteger> backupIndex = null;
            boolean assignNumberToCurrentNode = shouldGenerateNumberFor(node);
            if (assignNumberToCurrentNode) {
                if (hasTaggedStaticNumber(node)) {
                    //create a copy of the original index for later and make a new context for this static numbering
                    backupIndex = createStaticContext(node);
                } else {
                    node.number(getCurrentNumberString());
                }
                enterChildrenLevel(1);
            }

            visitNodes(node.getChildNodeBuilder());

            if (assignNumberToCurrentNode) {
                leaveChildrenLevel();
                if (backupIndex != null) {
                    //remove static context
                    removeStaticContext(backupIndex);
                } else {
                    incrementIndex();
                }
            }
        }
    }

    /**
     * With tag value "7", the node gets "7" and an empty stack. The level that visitNodes pushes
     * next then makes its children "7.1" and "7.2". The outer counter is not advanced, so the next
     * sibling reuses the number this node would have had.
     */
    private Deque<AtomicInteger> createStaticContext(QuestionnaireNode.Builder<?> node) {
        //create a copy of the original index for later and make a new context for this static numbering
        Deque<AtomicInteger> backupIndex = index;
        String staticNumber = getTaggedStaticNumber(node);
        node.number(staticNumber);
        currentPrefix = staticNumber;
        index = new LinkedList<>();
        return backupIndex;
    }

    private void removeStaticContext(Deque<AtomicInteger> backupIndex) {
        //remove static context
        index = backupIndex;
        currentPrefix = null;
    }

    /**
     * With two factor nodes having children, the first factor's questions get "0.1.1" and "0.1.2",
     * and the second factor's get "0.2.1". A factor node with no children is skipped without using
     * a number.
     */
    private void visitFactorNodes(List<AssessmentFactorNode.Builder> factorNodes) {
        // questions below factor nodes are numbered under a leading 0 level
        enterChildrenLevel(0);
        enterChildrenLevel(1);
        for (AssessmentFactorNode.Builder factorNode : factorNodes) {
            if (factorNode.getChildNodeBuilder().isEmpty()) {
                continue;
            }
            enterChildrenLevel(1);
            visitNodes(factorNode.getChildNodeBuilder());
            leaveChildrenLevel();
            incrementIndex();
        }
        leaveChildrenLevel();
        leaveChildrenLevel();
    }

    private boolean hasTaggedStaticNumber(QuestionnaireNode.Builder<?> node) {
        return node.getTags().containsDirectlyAssignedTag(QUESTION_NUMBER_TAG);
    }

    private String getTaggedStaticNumber(QuestionnaireNode.Builder<?> node) {
        return node.getTags().getUniqueTagValue(QUESTION_NUMBER_TAG);
    }

    /**
     * descendingIterator runs from the outermost level to the innermost, so a stack holding 2
     * (bottom) and 3 (top) gives "2.3", or "7.2.3" with prefix "7".
     */
    private String getCurrentNumberString() {
        String number = Joiner.on('.').join(index.descendingIterator());
        return (currentPrefix == null ? "" : currentPrefix + ".") + number;
    }

    private void incrementIndex() {
        // Requires at least one level on the stack, or peek returns null and this throws.
        index.peek().getAndIncrement();
    }

    private void enterChildrenLevel(int startNumber) {
        index.push(new AtomicInteger(startNumber));
    }

    private void leaveChildrenLevel() {
        index.pop();
    }


}
