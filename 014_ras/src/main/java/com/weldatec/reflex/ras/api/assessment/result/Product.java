/*
 * Represents an insurance product result, adding a required collection of riders to the id,
 * covers, messages and optional aggregated result handled by AbstractProduct. The three
 * constructors chain. The shortest passes null flex rule information, the middle one passes a null
 * aggregated result, and only the full one calls the superclass. SimpleProductSet reads the riders
 * through getRiders to list them right after their product.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.product.InsuranceProduct;

import java.util.Collection;
import java.util.List;

public class Product extends AbstractProduct<InsuranceProduct> {
    private final Collection<Rider> riders;

    public Product(Identifier<InsuranceProduct> id,
                   Collection<Result> results,
                   List<Cover> covers,
                   List<Rider> riders,
                   Collection<Message> messages,
                   String caption) {
        // Flex rule information becomes null here, so getFlexRules on such a product returns null
        // rather than an empty collection.
        this(id, results, covers, riders, null, messages, caption);
    }

    public Product(Identifier<InsuranceProduct> id,
                   Collection<Result> results,
                   List<Cover> covers,
                   List<Rider> riders,
                   Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
                   Collection<Message> messages,
                   String caption) {
        this(id, null, results, covers, riders, flexRuleExecutionInformation, messages, caption);
    }

    public Product(Identifier<InsuranceProduct> id,
                   Result aggregatedResult,
                   Collection<Result> results,
                   List<Cover> covers,
                   List<Rider> riders,
                   Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
                   Collection<Message> messages,
                   String caption) {
        super(id, aggregatedResult, results, covers, flexRuleExecutionInformation, messages, caption);
        // This check runs after the super call, so a null results, covers, id or messages argument
        // is reported before a null riders argument.
        this.riders = Preconditions.checkNotNull(riders, "Argument 'riders' must not be null.");
    }

    public Collection<Rider> getRiders() {
        return this.riders;
    }

    @Override
    public String toString() {
        return "Product {" +
                "id = '" + getId() + "', " +
                "results = '" + Joiner.on("', '").join(getFinalResults()) + "')" +
                '}';
    }

}
