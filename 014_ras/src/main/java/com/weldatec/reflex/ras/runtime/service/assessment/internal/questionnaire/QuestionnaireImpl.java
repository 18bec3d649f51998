/*
 * An immutable questionnaire: an ordered list of top-level nodes followed by factor nodes, plus a
 * token derived from it. The nested Builder collects node builders so that a numbering strategy
 * can edit them; only build() turns them into nodes. toString renders the whole tree, with
 * indentation growing by depth.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.runtime.api.questionnaire.AssessmentFactorNode;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuestionnaireImpl implements Questionnaire {

    private final List<QuestionnaireNode<?>> nodes;
    private final QuestionnaireToken token;

    /**
     * Regular nodes come before factor nodes, matching the order the builder received them in.
     */
    private QuestionnaireImpl(Builder builder) {
        List<QuestionnaireNode<?>> allNodes = new ArrayList<>();
        allNodes.addAll(builder.getNodes());
        allNodes.addAll(builder.getFactorNodes());
        nodes = Collections.unmodifiableList(allNodes);
        // Computed last, after nodes is assigned, because it is passed this while construction is
        // still running.
        token = QuestionnaireToken.forQuestionnaire(this);
    }

    @Override
    public List<QuestionnaireNode<?>> getNodes() {
        return nodes;
    }

    @Override
    public String getToken() {
        return token.asBase64String();
    }

    @Override
    public String toString() {
        return renderNodes("", nodes);
    }

    /**
     * Each level adds ".." to the prefix. For example, a top node with one child renders as
     * "node\n..child\n".
     */
    private String renderNodes(String prefix, List<QuestionnaireNode<?>> nodes) {
        StringBuilder builder = new StringBuilder();
        for (QuestionnaireNode<?> node : nodes) {
            builder.append(prefix).append(node).append("\n");
            builder.append(renderNodes(prefix + "..", node.getNodes()));
        }
        return builder.toString();
    }

    public static class Builder {

        private final List<QuestionnaireNode.Builder<?>> nodeBuilder = new LinkedList<>();
        private final List<AssessmentFactorNode.Builder> factorNodeBuilder = new LinkedList<>();

        public Builder addNodes(Collection<QuestionnaireNode.Builder<?>> nodeBuilder) {
            this.nodeBuilder.addAll(nodeBuilder);
            return this;
        }

        public Builder addFactorNodes(Collection<AssessmentFactorNode.Builder> factorNodeBuilder) {
            this.factorNodeBuilder.addAll(factorNodeBuilder);
            return this;
        }

        /**
         * Read-only views that let a numbering strategy reach and edit the node builders
         * themselves before build().
         */
        public List<QuestionnaireNode.Builder<?>> getNodeBuilder() {
            return Collections.unmodifiableList(nodeBuilder);
        }

        public List<AssessmentFactorNode.Builder> getFactorNodeBuilder() {
            return Collections.unmodifiableList(factorNodeBuilder);
        }


        /**
         * Calls build on each node builder every time it runs, so each call to build() produces
         * new node objects.
         */
        private List<QuestionnaireNode<?>> getNodes() {
            List<QuestionnaireNode<?>> nodes = new LinkedList<>();
            for (QuestionnaireNode.Builder<?> builder : nodeBuilder) {
                nodes.add(builder.build());
            }
            return nodes;
        }

        private List<AssessmentFactorNode> getFactorNodes() {
            List<AssessmentFactorNode> factorNodes = new LinkedList<>();
            for (AssessmentFactorNode.Builder builder : factorNodeBuilder) {
                factorNodes.add(builder.build());
            }
            return factorNodes;
        }


        public QuestionnaireImpl build() {
            return new QuestionnaireImpl(this);
        }

    }

    /**
     * Collects the variables of each top-level node in node order. This is a list, so a variable
     * reached through two nodes appears twice.
     */
    @Override
    public Collection<AssessmentVariable> getAllAssessmentVariables() {
        List<AssessmentVariable> allVariables = new LinkedList<>();
        for (QuestionnaireNode<?> node : nodes) {
            allVariables.addAll(node.getAllAssessmentVariables());
        }
        return allVariables;
    }

}
