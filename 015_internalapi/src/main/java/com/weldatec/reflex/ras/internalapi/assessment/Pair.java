/*
 * Holds two values of possibly different types, either of which may be null. Equality and hashing
 * cover both values, so a pair works as a map key when its values do.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import java.util.Objects;

/**
 * Immutable pair of two values.
 */
public final class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
        // Generic types are erased, so a Pair<String, Integer> and a Pair<Object, Object> holding
        // equal values are equal.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }
}
