/*
 * Builds a variable tree in three passes (products, then assessment factors, then flex rules),
 * with each pass filling one subtree. All three generators share one ContextHolder, VariableHolder
 * and NodeBuilder. So a variable or factor placed in an earlier pass is skipped or reused by a
 * later one, and flex rule dependencies can hang off parent nodes created earlier.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.Set;

public class VariableGraphGeneratorImpl implements VariableGraphGenerator {

    private final KnowledgeBaseDescriptor masterdata;
    private final Collection<AssessmentVariable> variables;
    private final Set<AssessmentFactor> factors;
    private final QuestionnaireInformation questionnaireInformation;

    // initialized lately
    private ProductSubGraphGenerator productSubGraphGenerator;
    private FactorSubGraphGenerator factorSubGraphGenerator;
    private FlexRuleSubGraphGenerator flexRuleSubGraphGenerator;

    VariableGraphGeneratorImpl(VariableGraphGenerationData data) {
        this.masterdata = data.masterdata;
        this.variables = data.variables;
        this.factors = data.factors;
        this.questionnaireInformation = data.questionnaireInformation;
    }

    @Override
    public final VariableTreeImpl generateGraph() {
        VariableTreeImpl variableTree = new VariableTreeImpl();

        // Generators are rebuilt on every call, so each tree starts with empty node registries and
        // contexts.
        this.initGenerators();

        // generate graph
        variableTree.setProductSubTree(productSubGraphGenerator.generate());
        variableTree.setFactorSubTree(factorSubGraphGenerator.generate());
        variableTree.setOtherSubTree(flexRuleSubGraphGenerator.generate());

        return variableTree;
    }

    private void initGenerators() {
        ContextHolder contextHolder = new ContextHolder();
        VariableHolder variableHolder = new VariableHolder(variables, masterdata);
        NodeBuilder nodeBuilder = new NodeBuilder(
                contextHolder,
                variableHolder,
                new FactorHolder(factors));
        AbstractSubGraphGenerator commonGenerator = new CommonSubGraphGenerator(
                questionnaireInformation, variableHolder, nodeBuilder,
                contextHolder);

        this.productSubGraphGenerator = new ProductSubGraphGenerator(
                questionnaireInformation, nodeBuilder, contextHolder, commonGenerator);
        // This factor generator gets the raw shared generator, while the product generator wraps
        // it for its own factor handling.
        this.factorSubGraphGenerator = new FactorSubGraphGenerator(questionnaireInformation,
                nodeBuilder, contextHolder, commonGenerator);
        this.flexRuleSubGraphGenerator = new FlexRuleSubGraphGenerator(questionnaireInformation,
                variableHolder, nodeBuilder);
    }
}
