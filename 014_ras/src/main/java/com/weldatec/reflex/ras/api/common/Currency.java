/*
 * Interns currencies by code in a static map, so repeated getInstance calls with one code return
 * the same object, and orders them by code ignoring case.
 */
package com.weldatec.reflex.ras.api.common;

import java.util.HashMap;
import java.util.Map;

public class Currency implements Comparable<Currency> {

	private final String code;
	private static final Map<String, Currency> currencies = new HashMap<>();

	private Currency(final String code) {
		this.code = code;
	}

	/**
	 * Only the first call for a code creates an instance; every later call returns the stored one.
	 */
	public static Currency getInstance(final String code) {
		if (!currencies.containsKey(code)) {
			currencies.put(code, new Currency(code));
		}

		return currencies.get(code);
	}

	public String getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return this.getCode() == null ? null : this.getCode();
	}

	@Override
	public int compareTo(final Currency other) {
		// Codes differing only in case, such as "eur" and "EUR", compare as 0, yet getInstance
		// keeps them as two separate instances.
		return String.CASE_INSENSITIVE_ORDER.compare(this.getCode(),
				other.getCode());
	}

}
