/*
 * Base for items that carry assessment results, holding the required final results, optional flex
 * rule execution information and a caption, and leaving the string identifier to subclasses.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;

public abstract class ResultContainingItem {
    private final Collection<Result> results;
    private final Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation;
    private final String caption;

    public ResultContainingItem(Collection<Result> results, Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation, String caption) {
        this.results = Preconditions.checkNotNull(results, "Argument 'results' must not be null.");
        this.flexRuleExecutionInformation = flexRuleExecutionInformation;
        this.caption = caption;
    }

    public Collection<Result> getFinalResults() {
        // Wraps the results in a read-only view, so callers can't change them, though changes to
        // the collection passed to the constructor still show through.
        return Collections.unmodifiableCollection(this.results);
    }

    public abstract String getId();

    public Collection<FlexRuleExecutionInformation> getFlexRules() {
        return flexRuleExecutionInformation;
    }

    public String getCaption() {
        return this.caption;
    }
}
