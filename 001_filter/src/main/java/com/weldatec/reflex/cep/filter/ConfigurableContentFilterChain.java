package com.weldatec.reflex.cep.filter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;

/**
 * Simple filter chain that sequentially calls a list of filters.
 * The order of the list determines the order of the filter calls.
 *
 */
public class ConfigurableContentFilterChain implements ContentFilter {
    private List<ContentFilter> filterChain = Collections.emptyList();

    /**
     * The list is held as given, not copied; later changes to it change the chain. Filters run in
     * list order, each receiving the previous filter's result.
     */
    public ConfigurableContentFilterChain(List<ContentFilter> filterChain) {
        this.filterChain = filterChain;
    }
    @Override
    public final JsonNode process(JsonNode content) {
        JsonNode c = content;
        // An empty list returns the input node itself.
        for (ContentFilter f : filterChain) {
            c = f.process(c);
        }
        return c;
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("filterChain", filterChain)
                .toString();
    }
}
