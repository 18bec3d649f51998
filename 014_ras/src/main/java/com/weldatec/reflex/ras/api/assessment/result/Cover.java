/*
 * Represents one insurance cover inside the results, adding a required identifier and a separate
 * collection of raw results to the final results kept by ResultContainingItem.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.product.InsuranceCover;

import java.util.Collection;

public class Cover extends ResultContainingItem {
    private final Identifier<InsuranceCover> id;

    private final Collection<Result> rawResults;

    public Cover(
            Identifier<InsuranceCover> id,
            Collection<Result> results,
            Collection<Result> rawResults,
            Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation,
            String caption) {
        super(results, flexRuleExecutionInformation, caption);
        this.id = Preconditions.checkNotNull(id, "Argument 'id' must not be null.");
        // Raw results are stored without a null check, so getBaseResults may return null.
        this.rawResults = rawResults;
    }

    @Override
    public String getId() {
        return this.id.getValue();
    }

    /**
     * Returns the raw results of this cover.
     *
     * @return A collection of the raw results for that cover.
     */
    public Collection<Result> getBaseResults() {
        return this.rawResults;
    }

    @Override
    public String toString() {
        // Prints only the final results, joined as quoted items, so results r1 and r2 render as
        // results = 'r1', 'r2') followed by the closing brace. Raw results are left out.
        return "Cover {" +
                "id = '" + this.getId() + "', " +
                "results = '" + Joiner.on("', '").join(this.getFinalResults()) + "')" +
                '}';
    }
}
