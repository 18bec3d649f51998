package com.weldatec.reflex.ras.rest.model.provided;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link DataMap} that maps product identifiers to {@link ProductData} instances.
 */
public class ProductMap extends DataMap<ProductData> {

    /**
     * Same as {@link #values()}, copied into a new {@link ArrayList}.
     * @return all products.
     */
    public Collection<ProductData> all() {
        // A detached copy, so iterating it is unaffected by later changes to the map.
        return new ArrayList<>(values());
    }

    /**
     * Returns the IDs of all products as a set while preserving iteration order.
     * @return all IDs of all products.
     */
    public Set<String> ids() {
        return new LinkedHashSet<>(keySet());
    }

    /**
     * Same as {@link #get(Object)}.
     * @param productId the identifier of a product
     * @return the product matching the identifier, or {@code null}.
     */
    public ProductData withId(String productId) {
        return get(productId);
    }

    /**
     * Aggregate product IDs and rider IDs into a map.
     * @return a map that maps product IDs to rider IDs for every product
     */
    public Map<String, Set<String>> asIdMapping() {
        // HashMap gives no key order, so callers must not expect products in the order of the
        // source map.
        Map<String, Set<String>> idMapping = new HashMap<>();
        for (ProductData product : all()) {
            String productId = product.getProductId();
            if (product.hasRiders()) {
                // ids() returns a fresh copy, so later merging into this set cannot change the
                // rider map.
                idMapping.put(productId, product.getRiders().ids());
            } else {
                // Products without riders still get an entry, with an empty set, so every product
                // ID shows up in the mapping.
                idMapping.put(productId, new LinkedHashSet<>());
            }
        }
        return idMapping;
    }
}
