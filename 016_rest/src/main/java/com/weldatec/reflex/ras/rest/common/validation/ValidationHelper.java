package com.weldatec.reflex.ras.rest.common.validation;

import com.weldatec.reflex.ras.rest.common.collection.Emptiable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers for the validation constraints.
 */
public final class ValidationHelper {

    private ValidationHelper() {
    }

    /**
     * Null, empty text, an empty collection, map or array, and an Emptiable that reports itself
     * empty count as empty; every other value does not.
     */
    public static boolean isEmpty(final Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof Emptiable) {
            return ((Emptiable) value).isEmpty();
        }
        return false;
    }

}
