/*
 * Wraps an internal assessment factor reference and exposes its label and the referenced factor
 * through the flex-rule API.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactorReference;

public class AssessmentFactorReferenceImpl implements AssessmentFactorReference, InternalApiWrapper<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference> {
	com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference delegate;
	
	public AssessmentFactorReferenceImpl(com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference delegate) {
		this.delegate = delegate;
	}

	@Override
	public com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference getDelegate() {
		return delegate;
	}

	@Override
	public AssessmentFactor getAssessmentFactor() {
		// Each call wraps the delegate's factor in a new AssessmentFactorImpl, so two calls return
		// distinct wrapper objects over the same internal factor.
		return new AssessmentFactorImpl(delegate.getAssessmentFactor());
	}

	@Override
	public String getLabel() {
		return delegate.getLabel();
	}
}
