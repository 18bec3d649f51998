/*
 * Models one cover within an insurance product. It holds its product, a result graph built from
 * the product's graph, a type of risk covered created for this cover, and the names of its flex
 * rules. getId, equals and hashCode identify it by cover name plus product, and results are read
 * from and cleared on the cover's own graph.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.ResultGraphImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

import java.util.List;
import java.util.Set;

public class InsuranceCoverImpl
        extends AbstractNamedInternalApiObject
        implements InsuranceCover {

    private final InsuranceProduct product;
    private final ResultGraph resultGraph;
    private final TypeOfRiskCovered typeOfRiskCovered;
    private final List<String> flexRuleNames;

    public InsuranceCoverImpl(String coverName,
            InsuranceProduct product,
            String torcName, List<String> flexRuleNames) {
        super(coverName);
        this.product = product;
        // The product must be non-null and assigned first, because its result graph is read here.
        this.resultGraph = new ResultGraphImpl(this.product.getResultGraph());
        // The risk type receives this cover while the constructor is still running, after product
        // and resultGraph are set.
        this.typeOfRiskCovered = new TypeOfRiskCoveredImpl(torcName, this);
        this.flexRuleNames = flexRuleNames;
    }

    @Override
    public String getId() {
        // For product "P" and cover "C" this yields "InsuranceCover_P_C".
        return "InsuranceCover_" + product.getName() + "_" + getName();
    }

    @Override
    public ResultGraph getResultGraph() {
        return resultGraph;
    }

    @Override
    public InsuranceProduct getInsuranceProduct() {
        return this.product;
    }

    @Override
    public TypeOfRiskCovered getTypeOfRiskCovered() {
        return this.typeOfRiskCovered;
    }

    @Override
    public List<String> getFlexRuleIds() {
        return flexRuleNames;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null product adds 0. Otherwise a super hash of 7 and a product hash of 2 give 31*7+2 =
        // 219.
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The risk type, result graph and flex rule names take no part in equality.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        InsuranceCoverImpl other = (InsuranceCoverImpl) obj;
        if (product == null) {
            if (other.product != null)
                return false;
        } else if (!product.equals(other.product))
            return false;
        return true;
    }

    @Override
    public Result[] getResultList() {
        Set<Result> set = this.getResultGraph().getResults();
        // Copies the graph's result set into a new array, in the set's iteration order.
        return set.toArray(new Result[] {});
    }

    @Override
    public FlexRuleContainingObject.ExecutionLevel getExecutionLevel() {
        return FlexRuleContainingObject.ExecutionLevel.COVER;
    }

    @Override
    public void deleteResults() {
        // Resets only this cover's graph and makes no call into the product.
        resultGraph.reset();

    }
}
