package com.weldatec.reflex.ras.rest.model.provided;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * {@link DataMap} that maps rider identifiers to {@link RiderData} objects.
 */
public class RiderMap extends DataMap<RiderData> {

    /**
     * Same as {@link #values()}, copied into a new {@link ArrayList}.
     * @return all riders.
     */
    public Collection<RiderData> all() {
        // A detached copy of the rider values.
        return new ArrayList<>(values());
    }

    /**
     * Returns the IDs of all riders as a set while preserving iteration order.
     * @return all IDs of all riders.
     */
    public Set<String> ids() {
        // An insertion-ordered copy, so callers may change it freely. ProductMap.asIdMapping
        // depends on this.
        return new LinkedHashSet<>(keySet());
    }

    /**
     * Same as {@link #get(Object)}.
     * @param riderId the identifier of a rider
     * @return the rider matching the identifier, or {@code null}.
     */
    public RiderData withId(String riderId) {
        // Returns null both for an unknown ID and for an ID mapped to null.
        return get(riderId);
    }
}
