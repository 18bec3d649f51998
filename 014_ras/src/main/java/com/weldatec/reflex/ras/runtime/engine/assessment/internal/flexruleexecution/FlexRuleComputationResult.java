/*
 * Holds what one flex rule computation produced: the rule results, any generated assessment
 * factors, the variables the rule still requires and the tag instantiations, plus an aggregated
 * result that can be attached later. The four collections are fixed at construction and the
 * getters return the same references that were passed in, so changes made through them are seen by
 * every holder of this object.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Data structure for storing the result of a FlexRule assessment.
 * This data structure also stores flexrule processing state, such as the required variables
 * and the tag instantiations.
 */
public class FlexRuleComputationResult {

    private final Collection<FlexRuleResult> results;
    private final Collection<AssessmentFactor> generatedAssessmentFactors;
    /**
     * LinkedHashSet keeps the order in which requires and instantiations were added and drops
     * entries equal to one already present.
     */
    private final LinkedHashSet<FlexRuleVariableRequire> variableRequires;
    private final LinkedHashSet<FlexRuleTagInstantiation> tagInstantiations;
    /**
     * The only mutable field; it stays null until setAggregatedResult is called, and
     * hasAggregatedResult reports exactly that null check.
     */
    private AggregatedResult aggregatedResult;

    public FlexRuleComputationResult(Collection<FlexRuleResult> results, Collection<AssessmentFactor> generatedAssessmentFactors, LinkedHashSet<FlexRuleVariableRequire> variableRequires, LinkedHashSet<FlexRuleTagInstantiation> tagInstantiations) {
        this.results = results;
        this.generatedAssessmentFactors = generatedAssessmentFactors;
        this.variableRequires = variableRequires;
        this.tagInstantiations = tagInstantiations;
    }

    public Collection<FlexRuleResult> getResults() {
        return results;
    }

    public LinkedHashSet<FlexRuleVariableRequire> getVariableRequires() {
        return variableRequires;
    }

    public LinkedHashSet<FlexRuleTagInstantiation> getTagInstantiations() {
        return tagInstantiations;
    }

    /**
     * A null collection counts the same as an empty one, so callers can test this before
     * iterating.
     */
    public boolean containsGeneratedAssessmentFactors() {
        return generatedAssessmentFactors != null && !generatedAssessmentFactors.isEmpty();
    }

    public Collection<AssessmentFactor> getGeneratedAssessmentFactors() {
        return generatedAssessmentFactors;
    }

    /**
     * Unlike the factor check, this assumes variableRequires is non-null; a null set from the
     * constructor makes this call throw NullPointerException.
     */
    public boolean containsRequiredVariables() {
        return !variableRequires.isEmpty();
    }

    public AggregatedResult getAggregatedResult() {
        return aggregatedResult;
    }

    public void setAggregatedResult(AggregatedResult aggregatedResult) {
        this.aggregatedResult = aggregatedResult;
    }

    public boolean hasAggregatedResult() {
        return aggregatedResult!=null;
    }
}
