/*
 * Writes one named field value into a target object, given a context.
 */
package com.weldatec.reflex.ras.runtime.engine.search;

public interface SearchResultMapper<T> {

    void map(T target, String fieldName, Object fieldValue, SearchResultMappingContext context);

}
