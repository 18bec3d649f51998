package com.weldatec.reflex.ras.rest.util;

/**
 * Short helpers for inspecting an exception.<br>
 * <br>
 * Get instance via {@link #exception(Throwable)}.
 */
public final class ExceptionHelper {

	/**
	 * Caps each cause-chain walk so a cyclic or very deep chain cannot loop forever; past this
	 * many causes the search gives up as if nothing matched.
	 */
	private static final int maxInspectionDepth = 100;
	
	private final Throwable e;
	
	/*
	 * public factory 
	 */
	/**
	 * Creates an exception helper to analyze the specified exception.
	 * @param e the exception to be analyzed
	 * @return exception helper providing methods to analyze the exception
	 * 
	 * @throws IllegalArgumentException when e is null
	 */
	public static ExceptionHelper exception(final Throwable e) {
		if (e == null) {
			throw new IllegalArgumentException("Exception to be inspected " +
					"must not be <null>.");
		}
		return new ExceptionHelper(e);
	}
	
	/*
	 * construction
	 */
	private ExceptionHelper(final Throwable e) {
		this.e = e;
	}
	
	/*
	 * public API
	 */
	/**
	 * Checks for a given cause in the cause chain.
	 * @param causeType the cause type
	 * @return true if this exception has been caused by a cause with exactly type causeType
	 * 
	 * @throws IllegalArgumentException when causeType is null 
	 */
	public <T extends Throwable> boolean isCausedBy(
			final Class<T> causeType) {
		if (causeType == null) {
			throw new IllegalArgumentException("Type of causing exception must " +
					"not be <null>.");
		}
		
		// The search starts at the direct cause, so e itself is never matched, even when its own
		// type equals causeType.
		Throwable cause = e.getCause();
		
		int inspectionDepth = 0;
		while (cause != null) {
			// With a limit of 100, a match at the 100th cause is still found, but one at the 101st
			// is reported as absent.
			if (++inspectionDepth > maxInspectionDepth) {
				return false;
			}
			// Exact class comparison: a subclass of causeType does not count here, unlike
			// isCausedByInstanceOf.
			if (cause.getClass() == causeType) {
				return true;
			}
			cause = cause.getCause();
		}
		
		return false;
	}
	
	/**
	 * Checks for a given cause in the cause chain.
	 * @param causeType the cause type
	 * @return true if this exception has a cause with type causeType or a subtype of causeType
	 * 
	 * @throws IllegalArgumentException when causeType is null 
	 */
	public <T extends Throwable> boolean isCausedByInstanceOf(
			final Class<T> causeType) {
		if (causeType == null) {
			throw new IllegalArgumentException("Type of causing exception must " +
					"not be <null>.");
		}
		
		Throwable cause = e.getCause();
		
		int inspectionDepth = 0;
		while (cause != null) {
			if (++inspectionDepth > maxInspectionDepth) {
				return false;
			}
			// Matches causeType itself and every subtype, so passing Throwable.class is true for
			// any non-empty chain.
			if (causeType.isAssignableFrom(cause.getClass())) {
				return true;
			}
			cause = cause.getCause();
		}
		
		return false;
	}
	
	/**
	 * Gets a specific cause from the cause chain.
	 * @param causeType the cause type
	 * @return the cause of exactly type causeType or null if no cause with this type has been found
	 * 
	 * @throws IllegalArgumentException when causeType is null 
	 */
	public <T extends Throwable> T getCause(final Class<T> causeType) {
		if (causeType == null) {
			throw new IllegalArgumentException("Type of causing exception must " +
					"not be <null>.");
		}
		
		Throwable cause = e.getCause();
		
		int inspectionDepth = 0;
		while (cause != null) {
			if (++inspectionDepth > maxInspectionDepth) {
				return null;
			}
			// Returns the first (outermost) cause of exactly this class, not the deepest one.
			if (cause.getClass() == causeType) {
				return causeType.cast(cause);
			}
			cause = cause.getCause();
		}
		
		return null;
	}
	
	/**
	 * Gets a specific cause from the cause chain.
	 * @param causeType the cause type
	 * @return the cause of type causeType or of a subtype of causeType or null if no such cause has been found
	 * 
	 * @throws IllegalArgumentException when causeType is null 
	 */
	public <T extends Throwable> T getCauseInstanceOf(
			final Class<T> causeType) {
		if (causeType == null) {
			throw new IllegalArgumentException("Type of causing exception must " +
					"not be <null>.");
		}
		
		Throwable cause = e.getCause();
		
		int inspectionDepth = 0;
		while (cause != null) {
			if (++inspectionDepth > maxInspectionDepth) {
				return null;
			}
			if (causeType.isAssignableFrom(cause.getClass())) {
				return causeType.cast(cause);
			}
			cause = cause.getCause();
		}
		
		return null;
	}
	
	
	/**
	 * Gets the ultimate cause of this exception.
	 * @return the real cause of this exception as deep in the stack as possible
	 */
	public Throwable getUltimateCause() {
		Throwable cause = e.getCause();
		
		int inspectionDepth = 0;
		while (cause != null) {
			// When the limit is hit, the cause reached so far is returned, which need not be the
			// real end of the chain.
			if (++inspectionDepth > maxInspectionDepth) {
				break;
			}
			// Stops on the last link so that cause still holds the deepest non-null cause when the
			// loop ends.
			if (cause.getCause() == null) {
				break;
			}
			cause = cause.getCause();
		}
		
		// if cause is null, e is the ultimate cause, else cause is
		return cause == null ? e : cause;
	}
	
	/**
	 * Allows inspection of this exceptions message.
	 * @return helper to analyze this exception's message
	 */
	public ExceptionMessageHelper message() {
		// The message may be null; every helper below treats that as no match or no line.
		return new ExceptionMessageHelper(e.getMessage());
	}
	
	
	/**
	 * Supports inspection of a specific exceptions message.
	 */
	public static final class ExceptionMessageHelper {
		private final String message;
		
		private ExceptionMessageHelper(final String message) {
			this.message = message;
		}
		
		public boolean contains(final String messagePart) {
			if (messagePart == null) {
				throw new IllegalArgumentException("Exception message part to be checked " +
						"must not be <null>.");
			}
			
			if (message == null) {
				return false;
			}
			
			return message.contains(messagePart);
		}
		
		public boolean matches(final String pattern,
				final boolean ignoreCase) {
			if (pattern == null) {
				throw new IllegalArgumentException("Exception message to be checked " +
						"must not be <null>.");
			}
			
			if (message == null) {
				return false;
			}
			
			String actualPattern = pattern;
			if (ignoreCase) {
				// Embedded flags make the whole match case-insensitive, Unicode-aware as well;
				// "ab" then matches "AB".
				actualPattern = "(?iu)" + actualPattern;
			}
			// String.matches needs the entire message to match, so a fragment must be wrapped as
			// ".*part.*".
			return message.matches(actualPattern);
		}
		
		public String firstLine() {
			if (message == null) {
				return null;
			}
			
			// A run of CR and LF counts as one break; "a\r\nb" gives "a". A message starting with
			// a break yields an empty string.
			return message.split("[\\r\\n]+")[0];
		}
	}
}
