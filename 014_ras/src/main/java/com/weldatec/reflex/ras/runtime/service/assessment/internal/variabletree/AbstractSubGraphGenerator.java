/*
 * Template for walking one variable graph dependency: visit first runs the beforeVisitDependency
 * hook, then asks shouldHandleDependency, and only then dispatches on the child's runtime type to
 * the matching hook.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;

public abstract class AbstractSubGraphGenerator {

    public final void visit(VariableGraphDependency dependency) {
        beforeVisitDependency(dependency);
        // beforeVisitDependency has already run at this point, so it also fires for dependencies
        // that are filtered out. Children of any type other than the four checked here are
        // ignored.
        if (shouldHandleDependency(dependency)) {
            Object child = dependency.getChild();
            if (child instanceof Require) {
                // Variables get the whole dependency, so the require type stays available; the
                // other kinds get only the child and its token.
                visitVariable(dependency);
            } else if (child instanceof FormGroupContext) {
                visit((FormGroupContext) child, dependency.getToken());
            } else if (child instanceof AssessmentFactor) {
                visit((AssessmentFactor) child, dependency.getToken());
            } else if (child instanceof Label) {
                visit((Label) child, dependency.getToken());
            }
        }
    }

    protected abstract void beforeVisitDependency(VariableGraphDependency dependency);

    protected abstract boolean shouldHandleDependency(VariableGraphDependency dependency);

    protected abstract void visitVariable(VariableGraphDependency dependency);

    protected abstract void visit(FormGroupContext child, String token);

    protected abstract void visit(AssessmentFactor child, String token);

    protected abstract void visit(Label child, String token);
}
