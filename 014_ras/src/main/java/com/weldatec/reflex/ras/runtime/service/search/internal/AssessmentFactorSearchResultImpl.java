/*
 * Holds the outcome of one assessment factor search: the page of potential matches, an optional
 * perfect match and a total hit count. All three are set once in the constructor and returned by
 * the getters.
 */
package com.weldatec.reflex.ras.runtime.service.search.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class AssessmentFactorSearchResultImpl implements AssessmentFactorSearchResult {

    private final List<AssessmentFactor> potentialMatches;
    private final Optional<AssessmentFactor> perfectMatch;
    /**
     * Stored as given and never checked against the list size, so it can differ from the number of
     * potential matches held.
     */
    private final int totalNumberOfMatches;

    public AssessmentFactorSearchResultImpl(Collection<AssessmentFactor> assessmentFactors,
                                            int totalNumberOfMatches,
                                            Optional<AssessmentFactor> perfectMatch) {
        Preconditions.checkArgument(assessmentFactors != null,
                "assessmentFactors must not be null");

        this.totalNumberOfMatches = totalNumberOfMatches;
        // Copies the given collection into a new list, so later changes to the caller's collection
        // do not show here.
        this.potentialMatches = Lists.newArrayList(assessmentFactors);
        this.perfectMatch = perfectMatch;
    }

    @Override
    public boolean hasPerfectMatch() {
        return perfectMatch.isPresent();
    }

    @Override
    public Optional<AssessmentFactor> getPerfectMatch() {
        return this.perfectMatch;
    }

    @Override
    public List<AssessmentFactor> getPotentialMatches() {
        return this.potentialMatches;
    }

    @Override
    public int getTotalNumberOfMatches() {
        return this.totalNumberOfMatches;
    }
}
