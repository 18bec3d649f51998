/*
 * Joins iterables into one comma-separated index string and splits such strings back; for example,
 * a list [a, b] becomes "a,b" and splits to {"a", "b"}. Non-iterables use toString.
 */
package com.weldatec.reflex.ras.internalapi.search;

import com.google.common.base.Joiner;

public class SearchIndexFormatterImpl implements SearchIndexFormatter {

    private static final String DELIMTERCHAR = ",";

    @Override
    public String generateIndexString(Object indexObject) {
        if (indexObject instanceof Iterable<?>) {
            return Joiner.on(DELIMTERCHAR).join((Iterable<?>) indexObject);
        }
        return indexObject.toString();
    }

    @Override
    public String[] getEntriesFromListIndex(String listIndex) {
        return listIndex.split(DELIMTERCHAR);
    }
}
