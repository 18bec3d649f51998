/*
 * Factory for tag facts owned by a TagAssignable, either with or without a value, plus variadic
 * context strings.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface TagManager {
    TagFact createTagWithoutValue(TagAssignable owner, String name, String... context);

    TagFact createTagWithValue(TagAssignable owner, String name, Object value, String... context);
}
