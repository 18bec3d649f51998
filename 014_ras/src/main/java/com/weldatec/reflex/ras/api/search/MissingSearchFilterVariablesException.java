/*
 * Search failure for a search variable that needs filter variables which were not supplied. It
 * keeps the variable name and the missing names for callers.
 */
package com.weldatec.reflex.ras.api.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MissingSearchFilterVariablesException extends SearchException {

	private final String searchVariable;
	/**
	 * Filled only in the constructor with a copy of the given names. The getter returns a
	 * read-only view, so callers cannot change it.
	 */
	private final List<String> missingFilterVariables = new ArrayList<>();

	public MissingSearchFilterVariablesException(String searchVariable, Collection<String> missingFilterVariables) {
		super("Missing filter variables for search variable: " + searchVariable + " (missing: " + missingFilterVariables + ")");
		this.searchVariable = searchVariable;
		this.missingFilterVariables.addAll(missingFilterVariables);
	}

	public String getSearchVariable() {
		return searchVariable;
	}

	public List<String> getMissingFilterVariables() {
		return Collections.unmodifiableList(missingFilterVariables);
	}
}
