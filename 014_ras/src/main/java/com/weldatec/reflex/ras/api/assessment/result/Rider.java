/*
 * Represents a rider result: an AbstractProduct keyed by a product rider identifier, with no state
 * beyond the base class. The product rider type shares this simple name, so it is written fully
 * qualified.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Joiner;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;

import java.util.Collection;
import java.util.List;

public class Rider extends AbstractProduct<com.weldatec.reflex.ras.api.product.Rider> {
    public Rider(Identifier<com.weldatec.reflex.ras.api.product.Rider> id,
                  Collection<Result> results,
                  List<Cover> covers,
                  Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
                  Collection<Message> messages,
                  String caption) {
        // Delegates with a null aggregated result, so hasAggregatedResult returns false for riders
        // built this way.
        this(id, null, results, covers, flexRuleExecutionInformation, messages, caption);
    }

    public Rider(Identifier<com.weldatec.reflex.ras.api.product.Rider> id,
                  Result aggregatedResult,
                  Collection<Result> results,
                  List<Cover> covers,
                  Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
                  Collection<Message> messages,
                  String caption) {
        super(id, aggregatedResult, results, covers, flexRuleExecutionInformation, messages, caption);
    }

    @Override
    public String toString() {
        // Uses the same format as Product and Cover. Covers, messages and the aggregated result
        // are not printed.
        return "Rider {" +
                "id = '" + getId() + "', " +
                "results = '" + Joiner.on("', '").join(getFinalResults()) + "')" +
                '}';
    }
}
