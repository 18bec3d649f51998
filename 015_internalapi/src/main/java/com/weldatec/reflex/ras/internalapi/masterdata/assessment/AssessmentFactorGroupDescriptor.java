/*
 * Describes a named group of assessment factors together with its rule descriptors. Equality and
 * hashing cover name, rules and the full factor set, so groups are equal only when their factors
 * are equal one by one, including each factor's category and tags. Both sets are returned as
 * read-only views over the sets passed in.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Named group of assessment factors with the rules naming the types of risk covered it applies to.
 */
public class AssessmentFactorGroupDescriptor extends AbstractModelDescriptor {

    private static final long serialVersionUID = 1L;

    private final Set<AssessmentFactorGroupRuleDescriptor> rules;
    private final Set<AssessmentFactorDescriptor> assessmentFactors;

    public AssessmentFactorGroupDescriptor(final String assessmentFactorGroupName,
            final Set<AssessmentFactorGroupRuleDescriptor> rules,
            final Set<AssessmentFactorDescriptor> assessmentFactors) {
        super(assessmentFactorGroupName);
        this.rules = rules;
        this.assessmentFactors = assessmentFactors;
    }

    public Set<AssessmentFactorGroupRuleDescriptor> getRules() {
        return Collections.unmodifiableSet(rules);
    }

    public Set<AssessmentFactorDescriptor> getAssessmentFactors() {
        return Collections.unmodifiableSet(assessmentFactors);
    }

    @Override
    public int hashCode() {
        // Hashing walks both sets and every factor in them, so each call costs a full pass over
        // the group.
        return Objects.hash(super.hashCode(), rules, assessmentFactors);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        AssessmentFactorGroupDescriptor other = (AssessmentFactorGroupDescriptor) obj;
        return super.equals(other) && Objects.equals(rules, other.rules)
                && Objects.equals(assessmentFactors, other.assessmentFactors);
    }
}
