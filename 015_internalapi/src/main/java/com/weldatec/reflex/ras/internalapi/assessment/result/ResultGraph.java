package com.weldatec.reflex.ras.internalapi.assessment.result;

import java.util.Collection;
import java.util.Set;

/**
 * A computation may be represented as a graph of {@link Result}s and the computation itself.
 * Flex rules (thus special computation objects)
 * will alter {@link Result}s of a {@link com.weldatec.reflex.ras.internalapi.assessment.Rating}
 * or generate new results themselves.
 *
 * This stores the current set of results plus an execution history of the flex rules,
 * see {@link FlexRuleExecutionInformation}.
 */
public interface ResultGraph {

    /**
     * Results are held as a set here, while getRawResults returns a plain collection;
     * syncRawResults copies changes from the first to the second.
     */
    Set<Result> getResults();

    /**
     * The execution history in the order recorded through addExecutionInformation.
     */
    Collection<FlexRuleExecutionInformation> getFlexRuleExecutionInformation();

    /**
     * Raw results only reflect changes to getResults() after syncRawResults has been called.
     */
    Collection<Result> getRawResults();

    /**
     * Adds the flex rule result together with its parents.
     *
     * @param flexRuleResult new result
     * @param parents direct predecessors of this flex rule result
     * @param wasExecutionSuccessful whether the flex rule's execution was successful
     * @return the resulting raw result state
     */
    Collection<Result> addFlexRuleResult(FlexRuleResult flexRuleResult, Collection<Result> parents, boolean wasExecutionSuccessful);

    /**
     * Adds a result of an instance with empty parent list. This will simply add the result and doesn't add it as parent of other results.
     * @param result new result
     */
    void addAssessmentFactorRuleCoverResult(AssessmentFactorRuleCoverResult result);

    /**
     * Sets the parent graph of this graph.
     *
     * @param parent the parent graph
     */
    void setParent(ResultGraph parent);

    /**
     * Sets the raw rating results in a {@link com.weldatec.reflex.ras.internalapi.assessment.Rating} to their initial
     * state, before the flex rules were executed.
     *
     * @return returns the {@link com.weldatec.reflex.ras.internalapi.assessment.Rating}'s former reset results
     */
    Collection<AssessmentFactorRuleCoverResult> resetResults();

    /**
     * After altering this instance's {@link #getResults()}, this method will make {@link #getRawResults()}
     * reflect the changes made to it.
     */
    void syncRawResults();

    /**
     * Appends one flex rule execution to the history; resetFlexRuleExecutionInformation clears it.
     */
    void addExecutionInformation(FlexRuleExecutionInformation information);

    /**
     * Resets all information. This can be used when a new graph shall be generated
     * (e.g. a {@link com.weldatec.reflex.ras.internalapi.assessment.Rating}
     * gets reinstantiated).
     */
    void reset();

    /**
     * Clears only the execution history, whereas reset() clears all information.
     */
    void resetFlexRuleExecutionInformation();
}
