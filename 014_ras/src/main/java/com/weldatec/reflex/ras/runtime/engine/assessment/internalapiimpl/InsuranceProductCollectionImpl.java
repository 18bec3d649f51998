/*
 * Groups insurance products under one named collection that has its own result graph and flex rule
 * ids. The constructor makes the collection's graph the parent of each product's graph.
 * deleteResults clears the collection graph first and then asks every product to clear its own
 * results.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.ResultGraphImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

import java.util.Collection;
import java.util.List;

public class InsuranceProductCollectionImpl
        extends AbstractNamedInternalApiObject
        implements InsuranceProductCollection {

    private final ResultGraph resultGraph;
    private final Collection<InsuranceProduct> products;
    private final List<String> flexrules;

    public InsuranceProductCollectionImpl(String name,
            Collection<InsuranceProduct> products,
            List<String> flexRuleIds) {
        super(name);
        this.products = products;
        this.flexrules = flexRuleIds;
        // Must exist before the loop below, which hands it to each product as parent.
        this.resultGraph = new ResultGraphImpl();
        // attach every product's result graph below the collection's graph
        for (InsuranceProduct product : products) {
            ResultGraph productResultGraph = product.getResultGraph();
            productResultGraph.setParent(this.resultGraph);
        }
    }

    @Override
    public Collection<InsuranceProduct> getProducts() {
        return this.products;
    }

    @Override
    public List<String> getFlexRuleIds() {
        return this.flexrules;
    }

    @Override
    public ResultGraph getResultGraph() {
        return this.resultGraph;
    }

    @Override
    public FlexRuleContainingObject.ExecutionLevel getExecutionLevel() {
        return FlexRuleContainingObject.ExecutionLevel.PRODUCT_COLLECTION;
    }

    @Override
    public void deleteResults() {
        // The collection's own graph is reset before the products' graphs. With no products, only
        // the collection graph is cleared.
        resultGraph.reset();
        for (InsuranceProduct product : products) {
            product.deleteResults();
        }
    }
}
