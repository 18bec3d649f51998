package com.weldatec.reflex.ras.internalapi;

/**
 * Receives the start, body lines and end of each rule run, so callers are expected to pair every
 * beginRule with a later endRule.
 */
public interface DroolsLogger {
	/**
	 * Logs the beginning of rule execution
	 * 
	 * @param rulename
	 *            Name of the rule
	 * @param params
	 *            Parameters used in the rule
	 */
	void beginRule(String rulename, Object... params);

	/**
	 * Logs a line in the console
	 * 
	 * @param mgs
	 *            The line to log
	 */
	void log(String mgs);

	/**
	 * Logs the end of rule execution
	 */
	void endRule();
}
