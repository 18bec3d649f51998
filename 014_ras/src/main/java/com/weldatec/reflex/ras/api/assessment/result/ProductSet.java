/*
 * Exposes a group of products as result-containing items, while direct product access is
 * deprecated.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import java.util.Collection;

public interface ProductSet {
    Collection<ResultContainingItem> getResultContainingItems();

    @Deprecated
    Collection<Product> getProducts();
}
