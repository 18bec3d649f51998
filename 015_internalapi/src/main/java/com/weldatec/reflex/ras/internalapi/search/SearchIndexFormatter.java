package com.weldatec.reflex.ras.internalapi.search;

import org.springframework.stereotype.Component;

/**
 * Converts an object to a single field to be indexed and vice versa.
 */
@Component
public interface SearchIndexFormatter {

    /**
     * Converts an object to a String field to be indexed.
     *
     * @param indexObject Object to be indexed.
     * @return String for indexing.
     */
    String generateIndexString(Object indexObject);

    /**
     * Converts a String document field string to an array.
     *
     * @param listIndex String document field for indexing.
     * @return Array of String entries comprising the field.
     */
    String[] getEntriesFromListIndex(String listIndex);
}
