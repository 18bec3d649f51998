/*
 * Registry mapping dimension names to dimensions and each unit id to the dimension that declares
 * it. newDimension checks the name and the unit ids against earlier registrations before adding
 * anything, and reset empties both maps.
 */
package com.weldatec.reflex.ras.api.product.cdi.dimension;

import com.weldatec.reflex.ras.api.product.cdi.internal.KeyValuePair;

import java.util.Collection;
import java.util.HashMap;

public class DimensionSystem {
    private final HashMap<String, Dimension> dimensions;
    private final HashMap<String, Dimension> units;

    public DimensionSystem() {
        dimensions = new HashMap<>();
        units = new HashMap<>();
    }

    /**
     * Both maps are cleared together so that unit entries never point at a dimension that has been
     * removed.
     */
    public void reset() {
        dimensions.clear();
        units.clear();
    }

    protected void assertUndefinedDimension(String name) {
        if (dimensions.get(name) != null)
            throw new RuntimeException("Dimension " + name + " already defined.");
    }

    protected void assertUndefinedUnits(Collection<String> unitIds) {
        for (String ui : unitIds) {
            if (units.get(ui) != null) throw new RuntimeException("Unit id  " + ui + " already used.");
        }
    }

    /**
     * Both checks run before any map is changed, so a rejected call leaves the registry untouched.
     * Returns this so that several definitions can be chained.
     */
    public DimensionSystem newDimension(String dimensionName, Dimension.UnitDef... unitDefs) {
        Collection<String> unitIds = KeyValuePair.keys(unitDefs);
        assertUndefinedDimension(dimensionName);
        assertUndefinedUnits(unitIds);
        Dimension d = new Dimension(dimensionName, unitDefs);
        dimensions.put(dimensionName, d);
        for (String ui : unitIds) units.put(ui, d);
        return this;
    }

    /**
     * Returns the live key view of the map, so later registrations show up in it.
     */
    public Collection<String> getDimensionNames() {
        return dimensions.keySet();
    }

    public Dimension getDimension(String dimensionName) {
        return dimensions.get(dimensionName);
    }

    /**
     * Returns null for a unit id that no dimension declares.
     */
    public Dimension getDimensionForUnit(String unitId) {
        return units.get(unitId);
    }
}
