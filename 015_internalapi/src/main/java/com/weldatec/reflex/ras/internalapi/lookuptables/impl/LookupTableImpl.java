package com.weldatec.reflex.ras.internalapi.lookuptables.impl;

import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTable;

import java.io.Serializable;
import java.util.Map;

/**
 * Lookup table as stored in a knowledge base under "lookuptables/&lt;name&gt;.ser": entries by key.
 */
public class LookupTableImpl implements LookupTable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as given, not copied; the map must itself be serializable for the table to be stored.
	 */
	private final Map<String, String> entries;

	public LookupTableImpl(Map<String, String> entries) {
		this.entries = entries;
	}

	/**
	 * Returns the entry for the key, or null if there is none; the variables are not needed by
	 * this table.
	 */
	@Override
	public String lookup(String key, Map<String, String> variables) {
		// A missing key and a key mapped to null both give null.
		return entries.get(key);
	}
}
