/*
 * Stores the variable instances and assessment factors of one request. Variables are indexed by a
 * compound key built from their scope id and variable id, so a lookup with the same pair finds
 * them. Factors are kept as a plain ordered list.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.weldatec.reflex.ras.api.assessment.variable.CompoundVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DefaultRiskProfile implements RiskProfile {

    /**
     * Keyed by compound id. The linked map makes getAssessmentVariables return values in
     * first-insertion order.
     */
    protected final Map<String, AssessmentVariableInstance<?>> assessmentVariableIndex = Maps.newLinkedHashMap();

    private final List<AssessmentFactor> assessmentFactors = Lists.newLinkedList();

    @Override
    public Collection<AssessmentVariableInstance<?>> getAssessmentVariables() {
        return assessmentVariableIndex.values();
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactors() {
        return this.assessmentFactors;
    }

    public void add(AssessmentVariableInstance<?> assessmentVariable) {
        Preconditions.checkNotNull(assessmentVariable, "The assessment variable to add must not be null.");
        Preconditions.checkNotNull(assessmentVariable.getVariableId(), "The id of the assessment variable must no be null.");
        Preconditions.checkNotNull(assessmentVariable.getScope(), "The scope of the assessment variable must no be null.");

        // A global scope has an absent id, so orNull passes null as the scope part. A second
        // variable with the same scope and id replaces the first but keeps its position, because
        // putting an existing key again does not reorder a LinkedHashMap.
        String scopedVariableId = CompoundVariableId.fromIds(assessmentVariable.getScope().getId().orNull(), assessmentVariable.getVariableId())
                .getCompoundId();
        this.assessmentVariableIndex.put(scopedVariableId, assessmentVariable);
    }

    public void add(AssessmentFactor assessmentFactor) {
        Preconditions.checkNotNull(assessmentFactor, "The assessment factor to add must not be null.");
        // Factors are not de-duplicated; adding the same factor twice lists it twice.
        this.assessmentFactors.add(assessmentFactor);
    }

    @Override
    public AssessmentVariableInstance<?> getAssessmentVariable(String assessmentVariableId, String scopeId) {
        // Builds the key the same way add does, so a variable in global scope is found by passing
        // null as scopeId.
        return assessmentVariableIndex.get(CompoundVariableId.fromIds(scopeId, assessmentVariableId).getCompoundId());
    }

}
