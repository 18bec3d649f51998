package com.weldatec.reflex.ras.rest.model.provided;

import com.weldatec.reflex.ras.rest.util.MapMerger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for dealing with multiple {@link ProductMap product maps} that are to be considered at the same time.
 * Does not consider duplicate entries (i.e. same products are only recognized once etc).
 */
public final class ProductMapCollection implements Iterable<ProductMapCollection.Element> {

    /**
     * Holds only the non-empty maps passed in; the constructor filters out empty ones.
     */
    private final List<ProductMap> productMaps = new ArrayList<>();

    /**
     * For caching.
     */
    private transient List<Element> elements;

    /**
     * Convenience constructor.
     * @param productMaps list of {@link ProductMap}
     */
    public ProductMapCollection(List<ProductMap> productMaps) {
        // A null list gives an empty collection. A null element inside the list would throw a
        // NullPointerException at isEmpty.
        if (productMaps != null) {
            // do not add empty maps
            for (ProductMap productMap : productMaps) {
                if (!productMap.isEmpty()) {
                    this.productMaps.add(productMap);
                }
            }
        }
    }

    /**
     * Returns the number of elements in this collection.
     * @return the number of elements in this collection.
     */
    public int size() {
        // Calling size builds the element cache on first use.
        return getElements().size();
    }

    /**
     * Returns whether this collection is empty.
     * @return {@code true} if this collection is empty.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns the iterator over the collected {@link Element elements}.
     * @return the iterator over the collected {@link Element elements}
     */
    @Override
    public Iterator<Element> iterator() {
        return getElements().iterator();
    }

    /**
     * Returns the elements for this collection, i.e. produces a {@link Map} of {@link ProductData#getProductId()
     * product IDs} to {@link RiderData#getRiderId() rider IDs} and makes it into a list.
     * @return a list of elements, containing unique product IDs mapped to a set of unique rider IDs.
     */
    private List<Element> getElements() {
        // Computed once. Because productMaps is final and is filled only in the constructor, the
        // cached result stays valid.
        if (elements == null) {
            Map<String, Set<String>> productRiderIdMapping = new HashMap<>();

            // 1. merge all products in all maps to get a mapping of product IDs to rider IDs
            for (ProductMap productMap : productMaps) { // one full map of products
                // How the same product ID from two maps is combined is decided by MapMerger. The
                // intent is one entry per product holding the riders of all maps.
                MapMerger.merge(productMap.asIdMapping()).into(productRiderIdMapping);
            }

            // 2. collect product-riders to Element objects
            elements = new ArrayList<>();
            // Iteration follows HashMap order, so the order of the elements is not defined.
            for (String productId : productRiderIdMapping.keySet()) {
                Set<String> riderIds = productRiderIdMapping.get(productId);
                elements.add(new Element(productId, riderIds));
            }
        }
        return elements;
    }

    /**
     * An element contained in the collection, i.e. a tuple of one unique product ID and a set of unique rider IDs.
     */
    public static final class Element {

        private final String productId;

        /**
         * Defensive copy, so later changes to the merged sets or to the caller's set do not reach
         * this element.
         */
        private final Set<String> riderIds = new HashSet<>();

        private Element(String productId, Set<String> riderIds) {
            this.productId = productId;
            // A null set gives an element with no riders, the same as an empty set.
            if (riderIds != null) {
                this.riderIds.addAll(riderIds);
            }
        }

        /**
         * Returns this element's product ID.
         * @return the product ID of this element.
         */
        public String getProductId() {
            return productId;
        }

        /**
         * Returns the contained rider IDs, which may be empty if the product does not have riders.
         * @return the contained rider IDs.
         */
        public Set<String> getRiderIds() {
            // A read-only view, so callers cannot change the rider set of a cached element.
            return Collections.unmodifiableSet(riderIds);
        }
    }
}
