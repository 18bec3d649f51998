/*
 * Checked exception for failures while running flex rules, carrying a message, an underlying
 * cause, or both.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

public class FlexRuleExecutionException extends Exception {
	private static final long serialVersionUID = 6189783966836117103L;

	/**
	 * The engine uses this form to wrap script and engine-initialization errors, keeping the
	 * original error as the cause.
	 */
	public FlexRuleExecutionException(final Throwable e) {
		super(e);
	}

	public FlexRuleExecutionException(final String message) {
		super(message);
	}

	public FlexRuleExecutionException(final String message, final Throwable e) {
		super(message, e);

	}
}
