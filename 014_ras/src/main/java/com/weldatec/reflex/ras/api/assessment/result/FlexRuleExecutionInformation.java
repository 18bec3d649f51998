package com.weldatec.reflex.ras.api.assessment.result;

import java.util.Collection;
import java.util.Optional;

/**
 * Records one flex rule application: the results before and after, the removed and added
 * differences, and the aggregated results.
 */
public class FlexRuleExecutionInformation {

    private final String flexRuleId;

    private final Collection<Result> removed;

    private final Collection<Result> added;

    private final Collection<Result> before;

    private final Collection<Result> after;

    /**
     * The aggregated result before apply.
     */
    private final Result aggregatedResultBefore;

    /**
     * The aggregated result after apply.
     */
    private final Result aggregatedResultAfter;

    private final boolean triggered;

    private final boolean influencedResults;

    /**
     * The source rule of the flex rule.
     */
    private final String flexRuleSource;

    /**
     * Instantiates a new flex rule execution information.
     *
     * @param flexRuleId               the Flex Rule ID
     * @param removed                  the removed results
     * @param added                    the added results
     * @param before                   the before results
     * @param after                    the after results
     * @param aggregatedResultBefore   the aggregated result before Flex Rule Application
     * @param aggregatedResultAfter    the aggregated result after Flex Rule Application
     * @param triggered                if the Flex Rule was triggered
     * @param influencedResults        if the Flex Rule influenced results
     * @param flexRuleSource the source rule of the flex rule
     */
    public FlexRuleExecutionInformation(String flexRuleId, Collection<Result> removed, Collection<Result> added,
                                        Collection<Result> before, Collection<Result> after, Result aggregatedResultBefore,
                                        Result aggregatedResultAfter, boolean triggered, boolean influencedResults,
                                        String flexRuleSource) {
        // No argument is checked, so any collection getter may return null. The ID and source may
        // also be null.
        this.flexRuleId = flexRuleId;
        this.removed = removed;
        this.added = added;
        this.before = before;
        this.after = after;
        this.aggregatedResultBefore = aggregatedResultBefore;
        this.aggregatedResultAfter = aggregatedResultAfter;
        this.triggered = triggered;
        this.influencedResults = influencedResults;
        this.flexRuleSource = flexRuleSource;
    }

    /**
     * Gets the Flex Rule ID.
     *
     * @return the Flex Rule ID
     */
    public String getFlexRuleId() {
        return this.flexRuleId;
    }

    /**
     * Gets the results before Flex Rule application.
     *
     * @return the results before Flex Rule application
     */
    public Collection<Result> getResultsBefore() {
        return this.before;
    }

    /**
     * Gets the results after Flex Rule application.
     *
     * @return the results after Flex Rule application
     */
    public Collection<Result> getResultsAfter() {
        return this.after;
    }

    /**
     * Gets the results removed by the Flex Rule.
     *
     * @return the results removed
     */
    public Collection<Result> getResultsRemoved() {
        return this.removed;
    }

    /**
     * Gets the results added by the Flex Rule.
     *
     * @return the results added
     */
    public Collection<Result> getResultsAdded() {
        return this.added;
    }

    /**
     * Gets a boolean that describes whether the rule was triggered.
     *
     * @return the triggered status
     */
    public boolean getTriggered() {
        // Triggered and influencedResults are stored separately, so a rule can be triggered
        // without changing any result.
        return triggered;
    }

    /**
     * Gets a boolean that describes whether the rule influenced the results.
     *
     * @return true, if the Flex Rule influenced the results
     */
    public boolean getInfluencedResults() {
        return this.influencedResults;
    }

    /**
     * Returns the source rule of the Flex Rule.
     *
     * @return the source rule of the Flex Rule
     */
    public Optional<String> getFlexRuleSource() {
        // A null source becomes Optional.empty rather than a null return.
        return Optional.ofNullable(this.flexRuleSource);
    }

    /**
     * Returns the aggregated result before a Flex Rule was applied.
     *
     * @return the aggregated result before a Flex Rule was applied
     */
    public Optional<Result> getAggregatedResultBefore() {
        // The aggregated results before and after may each be absent independently, as when the
        // owning item had none.
        return Optional.ofNullable(this.aggregatedResultBefore);
    }

    /**
     * Returns the aggregated result after a Flex Rule was applied.
     *
     * @return the aggregated result after a Flex Rule was applied
     */
    public Optional<Result> getAggregatedResultAfter() {
        return Optional.ofNullable(this.aggregatedResultAfter);
    }
}
