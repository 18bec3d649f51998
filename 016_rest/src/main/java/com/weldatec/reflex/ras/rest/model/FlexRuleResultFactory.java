package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A factory for creating FlexRuleResults from FlexRuleExecutionInformations.
 *
 */
@Component
public class FlexRuleResultFactory {

    private final AssessmentCategoryMapFactory categoryMapFactory;

    @Autowired
    public FlexRuleResultFactory(
        final AssessmentCategoryMapFactory categoryMapFactory
    ) {
        this.categoryMapFactory = Objects.requireNonNull(
            categoryMapFactory,
            "Assessment category map factory must not be null."
        );
    }

    public AssessmentCategoryMapFactory getCategoryMapFactory() {
        return categoryMapFactory;
    }

    /**
     * Creates a new flex rule result from a flex rule execution information.
     *
     * @param rasFlexRule
     *            The flex rule execution information, not <code>null</code>.
     * @return The new flex rule result, not <code>null</code>.
     */
    public FlexRuleResult create(final FlexRuleExecutionInformation rasFlexRule) {
        // Ratings maps are always set, even when empty; aggregated ratings and source are only set
        // when the RAS side provides them.
        Objects.requireNonNull(rasFlexRule, "flexRuleExecutionInformation must not be null");

        // Create an instance of the FlexRuleResult
        final FlexRuleResult flexRuleResult
            = new FlexRuleResult(rasFlexRule.getFlexRuleId(), rasFlexRule.getTriggered(),
            rasFlexRule.getInfluencedResults());

        // Add the ratings that were removed and added by this FlexRule
        flexRuleResult.setRatingsRemoved(getCategoryMapFactory().create(rasFlexRule.getResultsRemoved()));
        flexRuleResult.setRatingsAdded(getCategoryMapFactory().create(rasFlexRule.getResultsAdded()));
        // Add the ratings that were available before and after execution of this FlexRule
        flexRuleResult.setRatingsBefore(getCategoryMapFactory().create(rasFlexRule.getResultsBefore()));
        flexRuleResult.setRatingsAfter(getCategoryMapFactory().create(rasFlexRule.getResultsAfter()));

        // Without an aggregated result before execution the field stays null and is left out of
        // the JSON by NON_EMPTY.
        rasFlexRule.getAggregatedResultBefore().ifPresent(result -> {
            final Rating prevAggregatedRating
                = Rating.from(result).create();
            flexRuleResult.setAggregatedRatingBefore(prevAggregatedRating);
        });

        rasFlexRule.getAggregatedResultAfter().ifPresent(result -> {
            final Rating aggregatedRating
                = Rating.from(result).create();
            flexRuleResult.setAggregatedRatingAfter(aggregatedRating);
        });

        rasFlexRule.getFlexRuleSource().ifPresent(flexRuleResult::setFlexRuleSource);

        return flexRuleResult;
    }
}
