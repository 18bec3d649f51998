package com.weldatec.reflex.ras.rest.model.provided;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * {@link DataMap} that maps attribute identifiers to instances of type {@link ProductAttributeValue}.
 */
public class ProductAttributeMap extends DataMap<ProductAttributeValue> {

    /**
     * Same as {@link #values()}, copied into a new {@link ArrayList}.
     * @return all attribute values.
     */
    public Collection<ProductAttributeValue> all() {
        // The copy is detached from this map, so callers may change it without changing the map,
        // and later changes to the map do not show up in it.
        return new ArrayList<>(values());
    }

    /**
     * Returns the IDs of all attributes as a set while preserving iteration order.
     * @return all IDs of all attributes.
     */
    public Set<String> ids() {
        // LinkedHashSet keeps the key iteration order of the map. The result is a copy, so
        // removing an ID from it leaves the map unchanged.
        return new LinkedHashSet<>(keySet());
    }

    /**
     * Same as {@link #get(Object)}.
     * @param attributeId the identifier of an attribute
     * @return the attribute matching the identifier, or {@code null}.
     */
    public ProductAttributeValue withId(String attributeId) {
        // Returns null both for an unknown ID and for an ID that is mapped to a null value.
        return get(attributeId);
    }
}
