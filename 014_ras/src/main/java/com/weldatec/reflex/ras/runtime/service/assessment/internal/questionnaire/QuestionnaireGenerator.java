/*
 * Turns a variable tree into a numbered questionnaire. Product, other and factor subtrees are each
 * converted recursively into questionnaire node builders: form groups, labels, questions and
 * factor nodes. The numbering strategy then writes numbers onto those builders, and only after
 * that is the immutable QuestionnaireImpl built from them.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.runtime.api.questionnaire.AssessmentFactorNode;
import com.weldatec.reflex.ras.runtime.api.questionnaire.FormGroup;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Label;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.FactorNode;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.Node;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableNode;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableTreeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class QuestionnaireGenerator {

    /**
     * One strategy instance is shared by every generate call on this generator. Its counters live
     * in fields, so calls to generate on one instance must not overlap.
     */
    private final QuestionnaireNumberingStrategy questionnaireNumberingStrategy = new QuestionnaireNumberingStrategyImpl();

    public QuestionnaireImpl generate(VariableTreeImpl variableTree) {
        QuestionnaireImpl.Builder builder = new QuestionnaireImpl.Builder();

        // Order fixes the node order in the result: product nodes first, then other nodes, then
        // factor nodes, which are kept apart so they can be numbered separately.
        builder
                .addNodes(convert(variableTree.getProductSubTree()))
                .addNodes(convert(variableTree.getOtherSubTree()))
                .addFactorNodes(convertFactorNodes(variableTree.getFactorSubTree()));

        // Must run before build, because numbers are set on the builders and copied into the nodes
        // only when they are built.
        questionnaireNumberingStrategy.applyNumbers(builder);

        return builder.build();
    }

    private List<QuestionnaireNode.Builder<?>> convert(List<Node> nodes) {
        List<QuestionnaireNode.Builder<?>> converted = new ArrayList<>(nodes.size());
        for (Node node : nodes) {
            converted.addAll(convert(node));
        }
        return converted;
    }

    /**
     * Dispatches on the node and variable type. A variable node becomes a form group, a label or a
     * question, and a factor node becomes an assessment factor node. Each case returns a list
     * because a hidden question can expand into several siblings.
     */
    private List<QuestionnaireNode.Builder<?>> convert(Node node) {
        if (node instanceof VariableNode) {
            VariableNode variableNode = (VariableNode) node;
            AssessmentVariable variable = variableNode.getVariable();
            if (variable instanceof FormGroupVariable) {
                return asList(new FormGroup.Builder().variable((FormGroupVariable) variable).addNodes(convert(node.getChildNodes())).token(node.getToken()));
            }
            if (variable instanceof LabelVariable) {
                // The children of a label variable node are not converted, so they do not appear
                // in the questionnaire.
                return asList(new Label.Builder().variable((LabelVariable) variable).token(node.getToken()));
            } else {
                // Each literal that triggers sub-questions is wrapped as a SelectionOption on the
                // question.
                Collection<SelectionOption> options = variableNode.getLiteralsCauseSubQuestions().stream().map(SelectionOption::new).collect(Collectors.toList());
                Question.Builder question = new Question.Builder()
                        .variable(variable)
                        .leaf(variableNode.isLeaf())
                        .optionsCausingSubQuestions(options)
                        .token(node.getToken())
                        .hidden(variableNode.isHidden())
                        .setNew(variableNode.isNew())
                        .valid(variableNode.isValid());
                List<QuestionnaireNode.Builder<?>> nodes = asList(question);
                // A hidden question's children are lifted out as its following siblings instead of
                // being nested under it. With hidden question H and children A and B, the result
                // is [H, A, B].
                if (variableNode.isHidden()) {
                    nodes.addAll(convert(node.getChildNodes()));
                } else {
                    question.addNodes(convert(node.getChildNodes()));
                }
                return nodes;
            }
        } else if (node instanceof FactorNode) {
            FactorNode factorNode = (FactorNode) node;
            return asList(new AssessmentFactorNode.Builder().factor(factorNode.getAssessmentFactor()).addNodes(convert(node.getChildNodes())).token(node.getToken()));
        }
        // Reached for any other node type, and also for null, because instanceof is false for
        // null.
        throw new IllegalStateException("Unsupported node type" + (node != null ? node.getClass().getName() : null));
    }

    /**
     * Returns a mutable list on purpose, since the hidden-question branch calls addAll on it.
     */
    private List<QuestionnaireNode.Builder<?>> asList(QuestionnaireNode.Builder<?> builder) {
        List<QuestionnaireNode.Builder<?>> list = new LinkedList<>();
        list.add(builder);
        return list;
    }

    /**
     * Top-level factor nodes are built here directly rather than through convert, so they become
     * the separate factor group of the builder.
     */
    private Collection<AssessmentFactorNode.Builder> convertFactorNodes(List<FactorNode> factorSubTree) {
        Collection<AssessmentFactorNode.Builder> nodes = new LinkedList<>();
        for (FactorNode node : factorSubTree) {
            nodes.add(new AssessmentFactorNode.Builder().factor(node.getAssessmentFactor()).addNodes(convert(node.getChildNodes())).token(node.getToken()));
        }
        return nodes;
    }


}
