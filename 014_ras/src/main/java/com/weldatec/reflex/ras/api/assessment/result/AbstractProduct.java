/*
 * Holds the state shared by product-like result items: a required identifier, its covers, its
 * messages and an optional aggregated result, added to the results, flex rule information and
 * caption kept by ResultContainingItem. The constructor throws NullPointerException for a null id,
 * covers or messages. A null aggregated result is accepted, and hasAggregatedResult reports
 * whether one is present.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

import java.util.Collection;
import java.util.List;

public abstract class AbstractProduct<T extends AbstractLabeledIdentifiable> extends ResultContainingItem {
    protected final Collection<Cover> covers;
    protected final Identifier<T> id;
    private final Collection<Message> messages;
    /**
     * May be null, so callers should check hasAggregatedResult before relying on
     * getAggregatedResult.
     */
    private final Result aggregatedResult;

    public AbstractProduct(Identifier<T> id, Result aggregatedResult, Collection<Result> results,
                           List<Cover> covers, Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
                           Collection<Message> messages, String caption) {
        super(results, flexRuleExecutionInformation, caption);
        this.aggregatedResult = aggregatedResult;
        this.covers = Preconditions.checkNotNull(covers, "Argument 'covers' must not be null.");
        this.id = Preconditions.checkNotNull(id, "Argument 'id' must not be null.");
        this.messages = Preconditions.checkNotNull(messages);
    }

    public Collection<Cover> getCovers() {
        return this.covers;
    }

    @Override
    public String getId() {
        // Resolves the typed identifier to its string value, so subclasses need not override getId
        // themselves.
        return this.id.getValue();
    }

    public Collection<Message> getMessages() {
        return this.messages;
    }

    public final boolean hasAggregatedResult() {
        return aggregatedResult != null;
    }

    public final Result getAggregatedResult() {
        return aggregatedResult;
    }
}
