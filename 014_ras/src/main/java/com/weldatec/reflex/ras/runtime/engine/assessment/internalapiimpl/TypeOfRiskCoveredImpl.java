/*
 * Represents the type of risk that a single insurance cover insures, and records assessment-factor
 * results for it in that cover's result graph. addResult creates one result per call and hands it
 * to the graph. resetResults clears the graph's results and then resyncs its raw results. A
 * mutable valid flag is part of equality and hash.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.AssessmentFactorRuleCoverResultImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TypeOfRiskCoveredImpl extends AbstractNamedInternalApiObject implements TypeOfRiskCovered {

  private final InsuranceCover insuranceCover;
  private boolean valid = false;

  public TypeOfRiskCoveredImpl(String name, InsuranceCover insuranceCover) {
    super(name);
    this.insuranceCover = insuranceCover;
  }

  public InsuranceCover getInsuranceCover() {
    return insuranceCover;
  }

  @Override
  public AssessmentFactorRuleCoverResult addResult(AssessmentFactor assessmentFactor) {
    final AssessmentFactorRuleCoverResult assessmentFactorRuleCoverResult = new AssessmentFactorRuleCoverResultImpl(
        assessmentFactor, this);
    insuranceCover.getResultGraph().addAssessmentFactorRuleCoverResult(assessmentFactorRuleCoverResult);
    return assessmentFactorRuleCoverResult;
  }

  @Override
  public Collection<AssessmentFactorRuleCoverResult> resetResults() {
    // The reset runs before syncRawResults, so the raw results are rebuilt from the graph's state
    // after the reset; the collection from the reset call is what gets returned.
    final Collection<AssessmentFactorRuleCoverResult> results = insuranceCover.getResultGraph().resetResults();
    insuranceCover.getResultGraph().syncRawResults();
    return results;
  }

  @Override
  public int hashCode() {
    // Because valid is hashed, calling setValid changes the hash code, so an instance held in a
    // hash-based collection no longer sits under its current hash once the flag flips.
    return new HashCodeBuilder().append(insuranceCover).append(valid).appendSuper(super.hashCode()).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    TypeOfRiskCoveredImpl other = (TypeOfRiskCoveredImpl) obj;
    return new EqualsBuilder().append(insuranceCover, other.insuranceCover).append(valid, other.valid)
        .appendSuper(super.equals(other)).isEquals();
  }

  @Override
  public String toString() {
    return "TypeOfRiskCovered [" + "name=" + getName() + ", valid=" + valid + "]";
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean state) {
    this.valid = state;
  }
}
