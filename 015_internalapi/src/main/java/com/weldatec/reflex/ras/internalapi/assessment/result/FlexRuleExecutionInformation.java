/*
 * Records one flex rule's execution in a result graph: the nested Builder collects the rule id,
 * the results before, removed and added, the aggregated results before and after, two flags and a
 * source string, and build() passes the builder to the private constructor. The constructor stores
 * the given collections by reference, replacing any null collection with an empty list, and
 * computes the after-state once, so later changes to the builder do not affect a built instance.
 */
package com.weldatec.reflex.ras.internalapi.assessment.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

/**
 * Stores information about a flex rule's execution in a result graph: the results before
 * the execution, the results removed and added by it, and the resulting state after it.
 * <p>
 * The results after the execution are the previous results without the removed ones,
 * plus the added ones.
 * </p>
 */
public class FlexRuleExecutionInformation {

	public static class Builder {
		private String flexRuleId;
		private Collection<Result> removed = Collections.emptyList();
		private Collection<FlexRuleResult> added = Collections.emptyList();
		private Collection<Result> before = Collections.emptyList();
		private AggregatedResult aggResultBefore;
		private AggregatedResult aggResultAfter;
		private boolean flexRuleWasTriggered = false;
		private boolean flexRuleHasInfluencedResults = false;
		private String flexRuleSource = null;

		/**
		 * Throws NullPointerException on a null id; if this is never called, the built instance
		 * has a null id.
		 */
		public Builder forFlexRule(String flexRuleId) {
			this.flexRuleId = Objects.requireNonNull(flexRuleId);

			return this;
		}

		public Builder setAggregatedResultBefore(AggregatedResult aggResultBefore) {
			this.aggResultBefore = aggResultBefore;

			return this;
		}

		public Builder setAggregatedResultAfter(AggregatedResult aggResultAfter) {
			this.aggResultAfter = aggResultAfter;

			return this;
		}

		public Builder setRemovedResults(Collection<Result> removed) {
			this.removed = removed;

			return this;
		}

		public Builder setAddedResults(Collection<FlexRuleResult> added) {
			this.added = added;

			return this;
		}

		public Builder setPreviousResults(Collection<Result> before) {
			this.before = before;

			return this;
		}

		public Builder setFlexRuleTriggeredFlag(boolean flexFlexRuleWasTriggered) {
			this.flexRuleWasTriggered = flexFlexRuleWasTriggered;

			return this;
		}

		public Builder setFlexRuleHasInfluencedResultsFlag(boolean flexRuleHasInfluencedResults) {
			this.flexRuleHasInfluencedResults = flexRuleHasInfluencedResults;

			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current values, so one builder can
		 * produce several snapshots.
		 */
		public FlexRuleExecutionInformation build() {
			return new FlexRuleExecutionInformation(this);
		}

		/**
		 * Returns void, unlike the other setters, so it cannot be chained and must be called as a
		 * separate statement before build().
		 */
		public void setFlexRuleSource(String flexRuleSource) {
			this.flexRuleSource = flexRuleSource;
		}
	}

	private final String flexRuleId;
	private final Collection<Result> removed;
	private final Collection<FlexRuleResult> added;

	/**
	 * The results before the flex rule's execution.
	 */
	private final Collection<Result> before;

	/**
	 * The results after the flex rule's execution: {@link #before} without {@link #removed}, plus {@link #added}.
	 */
	private final Collection<Result> after;
	private final AggregatedResult flexRuleAggregatedResultAfter;
	private final AggregatedResult flexRuleAggregatedResultBefore;
	private final boolean triggered;
	private final boolean influencedResults;
	private final String flexRuleSource;

	private FlexRuleExecutionInformation(Builder builder) {
		flexRuleId = builder.flexRuleId;
		// A null passed to setRemovedResults or setAddedResults ends up here as an empty list
		// rather than failing.
		removed = Objects.requireNonNullElse(builder.removed, Collections.emptyList());
		added = Objects.requireNonNullElse(builder.added, Collections.emptyList());

		before = Objects.requireNonNullElse(builder.before, Collections.emptyList());

		// Copying before into a new ArrayList keeps removeAll from changing the caller's
		// collection.
		after = new ArrayList<>(before);
		// Removal runs before addition, so a result that is both removed and added stays in after;
		// removeAll uses equals and drops every matching entry. Example: before [a, b, c], removed
		// [b], added [d] gives after [a, c, d].
		after.removeAll(removed);
		// Added results are appended without a duplicate check, so an added result already in
		// before appears twice.
		after.addAll(added);

		triggered = builder.flexRuleWasTriggered;
		influencedResults = builder.flexRuleHasInfluencedResults;

		flexRuleSource = builder.flexRuleSource;
		flexRuleAggregatedResultBefore = builder.aggResultBefore;
		flexRuleAggregatedResultAfter = builder.aggResultAfter;
	}

	public String getFlexRuleId() {
		return flexRuleId;
	}

	public Collection<Result> getResultsBefore() {
		return before;
	}

	public Collection<Result> getResultsAfter() {
		return after;
	}

	public Collection<Result> getResultsRemoved() {
		return removed;
	}

	public Collection<FlexRuleResult> getResultsAdded() {
		return added;
	}

	public boolean getTriggered() { return triggered; }

	public boolean getInfluencedResults() { return influencedResults; }

	/**
	 * Empty when setAggregatedResultBefore was never called or was given null; the same holds for
	 * the after value and the source.
	 */
	public Optional<AggregatedResult> getAggregatedResultBefore() {
		return Optional.ofNullable(flexRuleAggregatedResultBefore);
	}

	public Optional<AggregatedResult> getAggregatedResultAfter() {
		return Optional.ofNullable(flexRuleAggregatedResultAfter);
	}

	public Optional<String> getFlexRuleSource() {
		return Optional.ofNullable(flexRuleSource);
	}
}
