/*
 * Forwards every hook of the visiting template to another generator, so a subclass can override
 * only the hooks it wants to change and keep the delegate's behaviour for the rest. The final
 * visit method runs on this object, so dispatch reaches this object's overrides first and only
 * falls through to the delegate for the hooks left as they are.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;

public class DelegatingSubGraphGenerator extends AbstractSubGraphGenerator {

    private final AbstractSubGraphGenerator delegate;

    DelegatingSubGraphGenerator(AbstractSubGraphGenerator delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void beforeVisitDependency(VariableGraphDependency dependency) {
        // The delegate's hooks act on its own fields, such as its NodeBuilder, not on anything
        // held here.
        delegate.beforeVisitDependency(dependency);
    }

    @Override
    protected boolean shouldHandleDependency(VariableGraphDependency dependency) {
        return delegate.shouldHandleDependency(dependency);
    }

    @Override
    protected void visitVariable(VariableGraphDependency dependency) {
        delegate.visitVariable(dependency);
    }

    @Override
    protected void visit(AssessmentFactor child, String token) {
        delegate.visit(child, token);
    }

    @Override
    protected void visit(Label child, String token) {
        delegate.visit(child, token);
    }

    @Override
    protected void visit(FormGroupContext child, String token) {
        delegate.visit(child, token);
    }
}
