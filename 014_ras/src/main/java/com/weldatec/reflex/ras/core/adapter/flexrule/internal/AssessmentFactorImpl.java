/*
 * Adapts an internal assessment factor to the flex-rule API by forwarding each call to the wrapped
 * delegate. Incoming variables and tags are unwrapped to their internal delegates. Outgoing ones
 * are wrapped anew on every call and collected into newly built sets, so changing a returned set
 * leaves the delegate's collections untouched.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Tag;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.InternalVariableMapper;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.VariableImpl;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class AssessmentFactorImpl implements AssessmentFactor, InternalApiWrapper<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> {
	com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor delegate;
	
	public AssessmentFactorImpl(com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor delegate) {
		this.delegate = delegate;
	}

	@Override
	public com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor getDelegate() {
		return delegate;
	}

	@Override
	public AssessmentCategory getAssessmentCategory() {
		return delegate.getAssessmentCategory();
	}

	@Override
	public void addVariable(Variable<?> variable) {
		// Only VariableImpl instances are accepted; any other Variable implementation fails here
		// with ClassCastException.
		delegate.addVariable(((VariableImpl) variable).getDelegate());
	}

	@Override
	public Set<Variable<?>> getVariables() {
		// Collects into a plain set, so the delegate's variable order is not kept, unlike in
		// getTags.
		return delegate.getVariables().stream().map(InternalVariableMapper::createFromInternal).collect(Collectors.toSet());
	}

	@Override
	public boolean isAnnotated() {
		return delegate.isAnnotated();
	}

	@Override
	public void setAnnotated(boolean value) {
		delegate.setAnnotated(value);
	}

	@Override
	public Set<Tag> getTags() {
		// The LinkedHashSet keeps the tags in the order the delegate's stream yields them.
		return delegate.getTags().stream().map(TagImpl::new).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public AssessmentFactor assignTag(Tag tag) {
		// The tag must be a TagImpl so its delegate can be taken; returning this lets assignTag
		// calls be chained.
		delegate.assignTag(((TagImpl) tag).getDelegate());
		return this;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public void setLabel(String label) {
		delegate.setLabel(label);
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public void instantiateTag(TagFact tagFact) {
		delegate.instantiateTag(tagFact);
	}

}
