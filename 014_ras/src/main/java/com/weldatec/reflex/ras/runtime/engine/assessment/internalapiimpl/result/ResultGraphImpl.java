/*
 * Keeps the working set of results for an assessment run, separating the current results, which
 * flex-rule results may replace, from the raw results recorded as factor rule cover results.
 * Graphs can be chained: each add, reset and sync is applied locally and then forwarded to the
 * parent, so a parent accumulates its children's changes. Linked hash sets keep insertion order
 * and drop duplicates.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ResultGraphImpl implements ResultGraph {
    /**
     * Absent for a root graph; it can be replaced later through setParent.
     */
    private Optional<ResultGraph> parent;
    /**
     * Current results: the raw cover results plus flex-rule results, minus any results those flex
     * rules consumed.
     */
    private final Set<Result> results;
    /**
     * Filled only by addAssessmentFactorRuleCoverResult, so flex-rule results never enter it.
     */
    private final Collection<Result> rawResults;
    private Collection<FlexRuleExecutionInformation> executionInformation;

    public ResultGraphImpl() {
        this(null);
    }

    public ResultGraphImpl(ResultGraph parent) {
        this.parent = Optional.fromNullable(parent);
        this.results = new LinkedHashSet<>();
        this.rawResults = new LinkedHashSet<>();
        this.executionInformation = new LinkedHashSet<>();
    }

    @Override
    public void reset() {
        // Execution information is left as is; resetFlexRuleExecutionInformation clears it
        // separately.
        this.results.clear();
        this.rawResults.clear();
    }

    @Override
    public Set<Result> getResults() {
        // Returns the live set, so changes made by a caller alter the graph's state.
        return results;
    }

    @Override
    public void addExecutionInformation(FlexRuleExecutionInformation flexRuleExecutionInformation) {
        this.executionInformation.add(flexRuleExecutionInformation);
    }

    @Override
    public Collection<Result> addFlexRuleResult(FlexRuleResult result, Collection<Result> selectedResults, boolean consume) {
        // try to set unambiguous type of risk covered if all factor rules share it
        if (doResultsShareSameTypeOfRiskCovered(selectedResults)) {
            // The flex result takes the type of risk covered only when every selected result names
            // the same non-null one, for example all "fire"; mixed or null names leave it unset.
            result.forTypeOfRiskCovered(selectedResults.iterator().next().getTypeOfRiskCoveredName());
        }

        Collection<Result> removed = null;
        // Consuming removes the selected results from the current set and returns them as removed;
        // otherwise an empty list is returned and they stay.
        if (consume) {
            results.removeAll(selectedResults);
            removed = selectedResults;
        } else {
            removed = new ArrayList<>();
        }

        results.add(result);

        if (parent.isPresent()) {
            // The parent repeats the same steps on its own sets, including setting the type of
            // risk covered again.
            parent.get().addFlexRuleResult(result, selectedResults, consume);
        }

        return removed;
    }

    private boolean doResultsShareSameTypeOfRiskCovered(Collection<Result> results) {
        // An empty selection yields false, so no type of risk covered is set.
        if (results.size() == 0) {
            return false;
        }

        Iterator<Result> iterator = results.iterator();
        String torc = iterator.next().getTypeOfRiskCoveredName();
        // A null first name makes the result false straight away, which avoids calling equals on
        // null.
        boolean isTorcIdentical = (null != torc);

        while (iterator.hasNext() && isTorcIdentical) {
            isTorcIdentical = torc.equals(iterator.next().getTypeOfRiskCoveredName());
        }

        return isTorcIdentical;
    }

    @Override
    public void addAssessmentFactorRuleCoverResult(AssessmentFactorRuleCoverResult result) {
        results.add(result);
        rawResults.add(result);

        if (parent.isPresent()) {
            parent.get().addAssessmentFactorRuleCoverResult(result);
        }
    }

    @Override
    public void setParent(ResultGraph resultGraph) {
        this.parent = Optional.fromNullable(resultGraph);
    }

    @Override
    public Collection<AssessmentFactorRuleCoverResult> resetResults() {
        // Flex results are removed first, so only cover results remain in the raw collection that
        // is reset next.
        deleteFlexRuleResults();
        // Each raw cover result is reset in place and collected, and the current set is then
        // emptied, so getResults stays empty until syncRawResults runs.
        List<AssessmentFactorRuleCoverResult> resettedResults = resetDroolsResults();

        if (this.parent.isPresent()) {
            // The parent's resets are appended after this graph's, and a cover result added
            // through this graph is also in the parent's raw results, so it appears twice.
            resettedResults.addAll(parent.get().resetResults());
        }

        return resettedResults;
    }

    private List<AssessmentFactorRuleCoverResult> resetDroolsResults() {
        List<AssessmentFactorRuleCoverResult> resettedResults = new ArrayList<>();

        for (Result result : this.rawResults) {
            if (result instanceof AssessmentFactorRuleCoverResult) {
                ((AssessmentFactorRuleCoverResult)result).reset();
                resettedResults.add((AssessmentFactorRuleCoverResult)result);
            }
        }

        this.results.clear();

        return resettedResults;
    }

    /**
     * Removes everything that is not a cover result from both collections, collecting the items
     * first so neither set is modified while it is being iterated.
     */
    protected void deleteFlexRuleResults() {
        Collection<Result> removedResults = new ArrayList<>();

        for (Result result : this.results) {
            if (!(result instanceof AssessmentFactorRuleCoverResult)) {
                removedResults.add(result);
            }
        }
        this.results.removeAll(removedResults);

        Collection<Result> removedRawResults = new ArrayList<>();
        for (Result result : this.rawResults) {
            if (!(result instanceof AssessmentFactorRuleCoverResult)) {
                removedRawResults.add(result);
            }
        }
        this.rawResults.removeAll(removedRawResults);
    }

    @Override
    public Collection<Result> getRawResults() {
        return this.rawResults;
    }

    @Override
    public void syncRawResults() {
        this.results.clear();
        // Rebuilds the current set from the raw results, which drops flex-rule results and
        // restores any consumed cover results.
        this.results.addAll(this.rawResults);

        if (parent.isPresent()) {
            parent.get().syncRawResults();
        }
    }

    @Override
    public Collection<FlexRuleExecutionInformation> getFlexRuleExecutionInformation() {
        return this.executionInformation;
    }

    @Override
    public void resetFlexRuleExecutionInformation() {
        // Replaces the collection rather than clearing it, so a collection previously returned by
        // getFlexRuleExecutionInformation keeps its old entries.
        this.executionInformation = new LinkedHashSet<>();
    }
}
