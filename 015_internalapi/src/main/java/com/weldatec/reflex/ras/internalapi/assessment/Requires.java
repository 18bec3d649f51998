/*
 * Shared Guava predicates and a function over Require, used to filter requires by the
 * enforce-question or optional flag and to map them to their scoped ids, for example with
 * Iterables.filter and transform.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

public final class Requires {
	
    /**
     * The anonymous instances hold no state, so one shared constant serves every caller.
     */
    public static final Predicate<Require> ENFORCES_QUESTION = new Predicate<Require>() {
		@Override
		public boolean apply(Require input) {
			return input.isEnforceQuestion();
		}
	};
	public static final Predicate<Require> IS_OPTIONAL = new Predicate<Require>() {
		@Override
		public boolean apply(Require input) {
			return input.isOptional();
		}
	};
	public static final Function<Require, String> TO_SCOPED_ID = new Function<Require, String>() {
		@Override
		public String apply(Require input) {
			return input.getScopedId();
		}
	};
}
