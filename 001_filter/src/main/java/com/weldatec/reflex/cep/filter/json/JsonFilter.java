/*
 * Runs a list of match-and-act rules over every node of a deep copy of a JSON tree and returns the
 * changed copy. The walk is one lazy iterator of path/node entries: the root comes first, and
 * after a node's rules have run, an iterator over its children is put in front of the rest. Each
 * entry holds the iterator that produced it, so an action can remove its node from the parent, or
 * replace an object field, while the walk goes on.
 */
package com.weldatec.reflex.cep.filter.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies a list of {@link NodeRule}s to every node of a copy of a JSON tree.
 *
 */
public class JsonFilter {
    /**
     * Each node is tested against these in list order, and every matching rule's action runs, so a
     * later rule sees what earlier ones changed in the tree.
     */
    private final List<NodeRule> rules;

    public JsonFilter(List<NodeRule> rules) {
        this.rules = rules;
    }

    public JsonNode process(JsonNode node) {
        // Actions only touch this copy, so the caller's tree is never changed.
        node = node.deepCopy();
        Iterator<Map.Entry<String[], JsonNode>> visitor = Iterators.singletonIterator(
                new DirectEntry<>(new String[0], node, Collections.emptyIterator()));
        while (visitor.hasNext()) {
            Map.Entry<String[], JsonNode> currentStep = visitor.next();
            JsonNode activeNode = currentStep.getValue();
            String[] currentPath = currentStep.getKey();
            for (NodeRule rule : rules) {
                // Matching and descent both use the node read before any action ran, so a value
                // replaced through setValue is not matched by later rules, and the old node's
                // children are the ones visited.
                if (rule.getMatcher().matches(currentPath, activeNode)) {
                    rule.getAction().apply(currentStep);
                }
            }
            // children are visited before the remaining siblings (depth first)
            if (activeNode.isArray()) {
                // Array elements reuse the array's own path with no index segment: for
                // {"a":[{"b":1}]} the paths are [], ["a"], ["a"] for the element, then ["a","b"].
                visitor = Iterators.concat(
                        new ArrayNodeIterator(currentPath, activeNode.elements()),
                        visitor);
            } else if (activeNode.isObject() && !activeNode.isNull()) {
                visitor = Iterators.concat(
                        new ObjectNodeIterator(currentPath, ((ObjectNode) activeNode).fields()),
                        visitor);
            }
        }
        return node;
    }

    /**
     * Yields one entry per object field with the field name appended to the parent's path.
     */
    private static final class ObjectNodeIterator implements Iterator<Map.Entry<String[], JsonNode>> {
        private final String[] basePath;
        private final Iterator<Map.Entry<String, JsonNode>> underlying;

        /**
         * Entry for an object field: setValue(null) deletes the field through the field iterator,
         * while any other value replaces the field's value in the parent object.
         */
        private static final class FieldEntry<K, V> implements Map.Entry<K, V> {
            private final Map.Entry<?, V> wrapped;
            private final K key;
            private final Iterator<Map.Entry<String, JsonNode>> currentIterationStep;
            /**
             * Stops a second remove() on the same element, which an iterator rejects with
             * IllegalStateException.
             */
            private boolean removed;

            private FieldEntry(K key, Map.Entry<?, V> wrapped, Iterator<Map.Entry<String, JsonNode>> currentIterationStep) {
                this.key = key;
                this.wrapped = wrapped;
                this.currentIterationStep = currentIterationStep;
            }

            @Override
            public K getKey() {
                return key;
            }

            @Override
            public V getValue() {
                return wrapped.getValue();
            }

            @Override
            public V setValue(V value) {
                if (value == null) {
                    if (!removed) {
                        // remove() acts on the element the iterator returned last, so this deletes
                        // the right field only while this entry is still the latest drawn from its
                        // object's iterator, as it is during its own rule step.
                        currentIterationStep.remove();
                        removed = true;
                    }
                    return wrapped.getValue();
                }
                return wrapped.setValue(value);
            }
        }

        private ObjectNodeIterator(String[] basePath, Iterator<Map.Entry<String, JsonNode>> underlying) {
            this.basePath = basePath;
            this.underlying = underlying;
        }

        @Override
        public boolean hasNext() {
            return underlying.hasNext();
        }

        @Override
        public Map.Entry<String[], JsonNode> next() {
            Map.Entry<String, JsonNode> next = underlying.next();
            // A fresh array per child keeps sibling paths apart: base ["a"] and key "b" give
            // ["a","b"].
            String[] decendingPath = Arrays.copyOf(basePath, basePath.length + 1);
            decendingPath[decendingPath.length - 1] = next.getKey();
            return new FieldEntry<>(decendingPath, next, underlying);
        }

        @Override
        public void remove() {
            underlying.remove();
        }
    }

    /**
     * Entry for the root and for array elements; it can be removed but not given a new value.
     */
    private static final class DirectEntry<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public final Iterator<?> underlyingIterator;
        private boolean removed;

        private DirectEntry(K key, V value, Iterator<?> underlyingIterator) {
            this.key = key;
            this.value = value;
            this.underlyingIterator = underlyingIterator;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            if (value == null) {
                if (!removed) {
                    // For array elements this is the ArrayNodeIterator, whose remove drops the
                    // element from the array.
                    underlyingIterator.remove();
                    removed = true;
                }
                return this.value;
            }
            throw new UnsupportedOperationException("Cannot setValue on DirectEntry.");
        }
    }

    private static final class ArrayNodeIterator implements Iterator<Map.Entry<String[], JsonNode>> {
        private final String[] path;
        private final Iterator<JsonNode> underlying;

        private ArrayNodeIterator(String[] path, Iterator<JsonNode> underlying) {
            this.path = path;
            this.underlying = underlying;
        }

        @Override
        public boolean hasNext() {
            return underlying.hasNext();
        }

        @Override
        public Map.Entry<String[], JsonNode> next() {
            return new DirectEntry<>(path, underlying.next(), this);
        }

        @Override
        public void remove() {
            underlying.remove();
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rules", rules)
                .toString();
    }
}
