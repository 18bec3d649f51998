/*
 * Describes a search outcome: an optional perfect match, a list of potential matches and the total
 * match count.
 */
package com.weldatec.reflex.ras.api.search;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;

import java.util.List;
import java.util.Optional;

public interface AssessmentFactorSearchResult {

	boolean hasPerfectMatch();

	Optional<AssessmentFactor> getPerfectMatch();

	List<AssessmentFactor> getPotentialMatches();

	int getTotalNumberOfMatches();
}
