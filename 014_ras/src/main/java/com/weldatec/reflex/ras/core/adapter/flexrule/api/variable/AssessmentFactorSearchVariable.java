package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;

import java.util.List;

import org.apiguardian.api.API;

/**
 * A variable whose value is a list of references to assessment factors found by a search.
 */
@SuppressWarnings("unchecked")
@API(status = API.Status.MAINTAINED)
public interface AssessmentFactorSearchVariable extends Variable<List<AssessmentFactorReference>> {

    /**
     * @return Whether the answer will not be added as separate assessment factor.
     */
    @Deprecated(forRemoval = true, since = "16.0.0")
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    boolean isSkipAddingAnswerAsFactor();

    /**
     * Constraints are INTERNAL; only getValue and setValue are part of the maintained surface.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    AssessmentFactorSearchVariableConstraints getConstraints();

    @API(status = API.Status.INTERNAL, since = "16.0.0")
    void setConstraints(AssessmentFactorSearchVariableConstraints constraints);

    @API(status = API.Status.MAINTAINED)
    List<AssessmentFactorReference> getValue();

    /**
     * Redeclared to fix the value type to a list of assessment factor references.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(List<AssessmentFactorReference> value);
}
