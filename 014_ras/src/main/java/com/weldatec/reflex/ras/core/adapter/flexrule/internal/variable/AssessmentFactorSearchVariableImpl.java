/*
 * Adapts an internal assessment-factor search variable to the flex rule API and forwards each call
 * to it. Values cross as lists of references: reading wraps each internal reference in an
 * AssessmentFactorReferenceImpl, and writing unwraps each one back to its delegate. Constraints
 * and the skip-adding-answer flag pass through unchanged.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.internal.AssessmentFactorReferenceImpl;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;

import java.util.List;
import java.util.stream.Collectors;

public class AssessmentFactorSearchVariableImpl
        extends VariableImpl<AssessmentFactorSearchVariable, List<AssessmentFactorReference>, List<com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactorReference>>
        implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.AssessmentFactorSearchVariable {
    public AssessmentFactorSearchVariableImpl(AssessmentFactorSearchVariable delegate) {
        super(delegate);
    }

    @Override
    public List<com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactorReference> getValue() {
        // Each call builds a new list of fresh wrappers, so edits to the returned list do not
        // reach the delegate; store changes with setValue.
        return delegate.getValue().stream().map(AssessmentFactorReferenceImpl::new).collect(Collectors.toList());
    }

    @Override
    public void setValue(List<com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactorReference> value) {
        // Each element must be an AssessmentFactorReferenceImpl, otherwise the cast throws
        // ClassCastException. A null list is stored as null, not as an empty list.
        delegate.setValue(value == null ? null : value.stream().map(ref -> ((AssessmentFactorReferenceImpl) ref).getDelegate()).collect(Collectors.toList()));
    }

    @Override
    public boolean isSkipAddingAnswerAsFactor() {
        return delegate.isSkipAddingAnswerAsFactor();
    }

    @Override
    public AssessmentFactorSearchVariableConstraints getConstraints() {
        return delegate.getConstraints();
    }

    @Override
    public void setConstraints(AssessmentFactorSearchVariableConstraints constraints) {
        delegate.setConstraints(constraints);
    }
}
