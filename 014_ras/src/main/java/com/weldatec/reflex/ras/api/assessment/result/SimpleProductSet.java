/*
 * Wraps a plain collection of products as a ProductSet.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import java.util.Collection;
import java.util.LinkedList;

public class SimpleProductSet implements ProductSet {
    private final Collection<Product> products;

    public SimpleProductSet(Collection<Product> products) {
        this.products = products;
    }

    @Override
    public Collection<ResultContainingItem> getResultContainingItems() {
        // Builds a new list on each call, placing every product directly before its riders.
        // Products P1 with riders R1, R2, and P2 with none, give P1, R1, R2, P2.
        Collection<ResultContainingItem> items = new LinkedList<>();
        for(Product product : products) {
            items.add(product);
            items.addAll(product.getRiders());
        }
        return items;
    }

    @Override
    public Collection<Product> getProducts() {
        return this.products;
    }

    @Override
    public String toString() {
        return products.toString();
    }
}
