/*
 * Holds a rule for an assessment factor group: a set of TypeOfRiskCoveredDescriptor values plus a
 * flag for whether a flow block is available. Instances act as value objects. equals and hashCode
 * use both fields, and the set is compared by Set equality, so element order does not matter. A
 * null set equals only another null set.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import java.io.Serializable;
import java.util.Set;

public class AssessmentFactorGroupRuleDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<TypeOfRiskCoveredDescriptor> torcs;

    private final boolean flowBlockAvailable;

    public AssessmentFactorGroupRuleDescriptor(final Set<TypeOfRiskCoveredDescriptor> torcs,
	    final boolean flowBlockAvailable) {
	this.torcs = torcs;
	this.flowBlockAvailable = flowBlockAvailable;
    }

    public Set<TypeOfRiskCoveredDescriptor> getTorcs() {
	return torcs;
    }

    public boolean isFlowBlockAvailable() {
	return flowBlockAvailable;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// 1231 and 1237 are the values Boolean.hashCode gives for true and false. For example, true
	// with a null set yields 31*1+1231 = 1262, then 31*1262+0 = 39122.
	result = prime * result + (flowBlockAvailable ? 1231 : 1237);
	result = prime * result + ((torcs == null) ? 0 : torcs.hashCode());
	return result;
    }

    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	// The exact class comparison means an instance of a subclass never equals an instance of this
	// class.
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final AssessmentFactorGroupRuleDescriptor other = (AssessmentFactorGroupRuleDescriptor) obj;
	if (flowBlockAvailable != other.flowBlockAvailable) {
	    return false;
	}
	if (torcs == null) {
	    if (other.torcs != null) {
		return false;
	    }
	} else if (!torcs.equals(other.torcs)) {
	    return false;
	}
	return true;
    }

}
