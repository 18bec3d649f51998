/*
 * Names two ready-made predicates over assessment variables for choosing which to expose: COMPUTED
 * keeps only variables whose optional value is present, and ALL accepts every variable.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;

import java.util.function.Predicate;

/**
 * Predicates that can be used as filter on {@link AssessmentVariable}s.
 */
public enum CalculatedElementFilter {

	COMPUTED(variable -> variable.getValue().isPresent()), ALL(variable -> true);

	private final Predicate<AssessmentVariable> filter;

	private CalculatedElementFilter(Predicate<AssessmentVariable> filter) {
		this.filter = filter;
	}

	public Predicate<AssessmentVariable> getFilter() {
		return filter;
	}

}
