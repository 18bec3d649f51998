/*
 * Wraps a query string containing placeholders written as $[name] and fills them in. Placeholder
 * names are found by a regex scan. replaceVariablePlaceholders substitutes values by plain text
 * replacement, then scans the result again and fails if any placeholder is left.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAssessmentVariableQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches $[ followed by one or more characters other than $, [ or ], then ]. Group 1 is the
     * name, so $[] and nested brackets are not treated as placeholders.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\[([^\\$\\[\\]]+)\\]");

    private final String query;

    public SearchAssessmentVariableQuery(final String query) {
	this.query = query;
    }

    public String getQuery() {
	return query;
    }

    public Collection<String> getRequiredVariables() {
	return getRequiredVariables(query);
    }

    /**
     * Rescans the query on every call, since no result is cached.
     */
    public boolean hasRequiredVariables() {
	return !getRequiredVariables().isEmpty();
    }

    public String replaceVariablePlaceholders(final Map<String, String> replacements) {
	String replaced = query;
	for (final Map.Entry<String, String> replacement : replacements.entrySet()) {
	    replaced = replaced.replace("$[" + replacement.getKey() + "]", replacement.getValue());
	}
	// Example: query "x > $[a] and $[b]" with only a=5 gives "x > 5 and $[b]", and the exception
	// lists [b]. Values that themselves contain a placeholder are reported here as well.
	assertAllPlaceholdersReplaced(replaced);
	return replaced;
    }

    private void assertAllPlaceholdersReplaced(final String replaced) {
	final Collection<String> requiredVariables = getRequiredVariables(replaced);
	if (!requiredVariables.isEmpty()) {
	    throw new IllegalArgumentException(
		    "The variables provided are not sufficient to replace all placeholders. Missing: "
			    + requiredVariables);
	}
    }

    private Collection<String> getRequiredVariables(final String q) {
	// The set keeps insertion order, so repeated names appear once in order of first appearance;
	// for example "$[a] $[b] $[a]" gives [a, b].
	final Set<String> variables = new LinkedHashSet<>();
	final Matcher matcher = PLACEHOLDER_PATTERN.matcher(q);
	while (matcher.find()) {
	    final String variableId = matcher.group(1);
	    variables.add(variableId);
	}
	return variables;
    }
}
