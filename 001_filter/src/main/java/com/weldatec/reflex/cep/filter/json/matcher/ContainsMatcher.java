/*
 * Matches an array node when at least one of its elements satisfies the element matcher. Nodes
 * that are not arrays, and empty arrays, never match.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;

public final class ContainsMatcher extends NodeBuilderDsl {

    private final NodeMatcher elementMatcher;

    public ContainsMatcher(NodeMatcher elementMatcher) {
        this.elementMatcher = elementMatcher;
    }

    @Override
    public boolean matches(final String[] path, JsonNode node) {
        // Each element is tested with the array's own path, which is not extended by an index, so
        // path matchers nested inside contains() see the array's path. Iterators.find stops at the
        // first match and returns null when there is none.
        return node.isArray()
                && Iterators.find(node.elements(), new Predicate<JsonNode>() {
                    @Override
                    public boolean apply(JsonNode input) {
                        return elementMatcher.matches(path, input);
                    }
                }, null) != null;
    }

    @Override
    public String toString() {
        return "contains(" + elementMatcher + ")";
    }
}
