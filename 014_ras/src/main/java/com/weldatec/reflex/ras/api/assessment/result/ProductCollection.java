/*
 * Groups products under its own identifier and results, acting as a ProductSet whose single
 * result-containing item is the collection itself.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Identifier;

import java.util.Arrays;
import java.util.Collection;

public class ProductCollection extends ResultContainingItem implements ProductSet {
    private final Identifier<ProductCollection> id;
    private final Collection<Product> products;

    public ProductCollection(Identifier<ProductCollection> id, Collection<Result> results, Collection<Product> products, Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation, String caption) {
        super(results, flexRuleExecutionInformation, caption);
        this.id = Preconditions.checkNotNull(id, "Argument 'id' must not be null.");
        // Id and products must be non-null, while flex rule information and caption may be null.
        this.products = Preconditions.checkNotNull(products, "Argument 'products' must not be null.");
    }

    @Override
    public Collection<Product> getProducts() {
        return this.products;
    }

    @Override
    public String getId() {
        return this.id.getValue();
    }

    @Override
    public Collection<ResultContainingItem> getResultContainingItems() {
        // Returns only this collection, not its products. SimpleProductSet, by contrast, lists
        // each product and its riders. Arrays.asList gives a fixed-size list.
        return Arrays.asList(this);
    }
}
