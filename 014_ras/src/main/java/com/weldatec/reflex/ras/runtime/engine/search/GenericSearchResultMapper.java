/*
 * Stores each search result field in a map under its own name, overwriting any earlier value for
 * that name.
 */
package com.weldatec.reflex.ras.runtime.engine.search;

import java.util.Map;

public class GenericSearchResultMapper implements SearchResultMapper<Map<String, Object>> {

    @Override
    public void map(Map<String, Object> target, String fieldName, Object fieldValue, SearchResultMappingContext context) {
        target.put(fieldName, fieldValue);
    }

}
