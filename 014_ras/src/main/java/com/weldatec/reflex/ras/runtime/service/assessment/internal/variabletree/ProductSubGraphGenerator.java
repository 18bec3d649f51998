/*
 * Builds the product part of the variable tree, collecting everything into one pushed node list.
 * For each product or rider it walks the dependencies of that product's form group, if there is
 * one, and then it handles the assessment factor groups. The inner wrapper reuses a shared
 * generator's dependency visiting, but a form group included as a subsection becomes a variable
 * node whose children are gathered in a separate list.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

class ProductSubGraphGenerator {

    private final QuestionnaireInformation questionnaireInformation;
    private final NodeBuilder nodeBuilder;
    private final ContextHolder contextHolder;
    private final CommonSubGraphGeneratorWrapper commonGenerator;
    private final Collection<InsuranceProduct> productsAndRiders;
    private final FactorSubGraphGenerator factorSubGraphGenerator;

    ProductSubGraphGenerator(QuestionnaireInformation questionnaireInformation, NodeBuilder nodeBuilder,
            ContextHolder contextHolder, AbstractSubGraphGenerator commonGenerator) {
        this.questionnaireInformation = questionnaireInformation;
        this.nodeBuilder = nodeBuilder;
        this.contextHolder = contextHolder;

        // The factor generator gets this wrapper rather than the raw shared generator, so its
        // visits pass through the same form group handling.
        this.commonGenerator = new CommonSubGraphGeneratorWrapper(commonGenerator);
        this.factorSubGraphGenerator = new FactorSubGraphGenerator(
                questionnaireInformation, nodeBuilder, contextHolder, this.commonGenerator);

        this.productsAndRiders = questionnaireInformation.getProducts();
    }

    List<Node> generate() {
        nodeBuilder.pushNodes();
        for (InsuranceProduct product : productsAndRiders) {
            handleApplicationForm(product);
        }

        // Runs after all product form groups, so factor handling sees the nodes they already put
        // into the shared builder.
        factorSubGraphGenerator.handleAssessmentFactorGroups();

        return nodeBuilder.popNodes();
    }

    private void handleApplicationForm(InsuranceProduct product) {
        Optional<FormGroupContext> formGroup = questionnaireInformation.getFormGroup(product);
        formGroup.ifPresent(commonGenerator::handleFormGroup);
    }

    private class CommonSubGraphGeneratorWrapper extends DelegatingSubGraphGenerator {

        CommonSubGraphGeneratorWrapper(AbstractSubGraphGenerator delegate) {
            super(delegate);
        }

        @Override
        protected void visit(FormGroupContext subFormGroup, String token) {
            // Pushing before walking the group sends nodes that no context parent takes into a
            // fresh list, which becomes the group node's children instead of joining the enclosing
            // list.
            if (subFormGroup.isIncludedAsSubsection()) {
                VariableNodeImpl formGroupNode = nodeBuilder.createFormGroupVariableNode(subFormGroup, token);

                nodeBuilder.pushNodes();
                handleFormGroup(subFormGroup);
                formGroupNode.addChildNodes(nodeBuilder.popNodes());
            } else {
                handleFormGroup(subFormGroup);
            }
        }

        private void handleFormGroup(FormGroupContext context) {
            // Each dependency of the group is visited inside the group's own context, entered
            // before and left after, so nodes appended in between attach to that context's
            // parents.
            contextHolder.enterContext();
            Collection<VariableGraphDependency> dependencies = questionnaireInformation.getDependenciesByContext(context);
            for (VariableGraphDependency dependency : dependencies) {
                visit(dependency);
            }
            contextHolder.leaveContext();
        }
    }
}
