/*
 * Describes the context of a group bound to one assessment factor and one type of risk covered,
 * with a required name and a flow-block flag. Its id and scoped id are built from the factor's and
 * the risk type's names. Equality and hashing compare all four fields, so two contexts that differ
 * only in name or flag share an id but are not equal.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.context;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;

import java.util.Objects;

public class AssessmentFactorGroupContextImpl implements AssessmentFactorGroupContext {
  private final String name;
  // the assessment factor to which this group is linked
  private final AssessmentFactor assessmentFactor;
  final private TypeOfRiskCovered torc;
  private final boolean hasFlowBlock;

  public AssessmentFactorGroupContextImpl(String name, AssessmentFactor assessmentFactor, TypeOfRiskCovered torc, boolean hasFlowBlock) {
    super();
    // Only the name is checked here; a null factor or risk type is stored, and getId then throws
    // NullPointerException when it reads their names.
    this.name = Objects.requireNonNull(name, "AssessmentFactorGroup name must not be null");
    this.assessmentFactor = assessmentFactor;
    this.torc = torc;
    this.hasFlowBlock = hasFlowBlock;
  }

  @Override
  public String getId() {
    // With factor name F and risk type name T this returns "AssessmentFactorGroup_F_T".
    return "AssessmentFactorGroup_" + assessmentFactor.getName() + "_" + torc.getName();
  }

  public String getName() {
    return name;
  }

  @Override
  public AssessmentFactor getAssessmentFactor() {
    return assessmentFactor;
  }

  @Override
  public TypeOfRiskCovered getTorc() {

    return torc;
  }

  public boolean hasFlowBlock() {
    return hasFlowBlock;
  }

  public String getScopedId() {
    return getAssessmentFactor().getName();
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, assessmentFactor, hasFlowBlock, torc);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || !this.getClass().equals(obj.getClass())) {
      return false;
    }
    AssessmentFactorGroupContextImpl other = (AssessmentFactorGroupContextImpl) obj;
    return Objects.equals(this.name, other.name)
        && Objects.equals(this.assessmentFactor, other.assessmentFactor)
        && Objects.equals(this.hasFlowBlock, other.hasFlowBlock)
        && Objects.equals(this.torc, other.torc);
  }
}
