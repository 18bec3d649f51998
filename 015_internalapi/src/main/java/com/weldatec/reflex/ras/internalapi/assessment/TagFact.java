/*
 * Describes a tag attached to an entity, with its name, context deque, optional value and
 * inheritance data; cloneForTagAssignable takes the entity the returned fact belongs to.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Optional;

import java.util.Deque;

public interface TagFact {

    TagAssignable getTaggedEntity();

    String getName();

    Deque<String> getContext();

    Optional<Object> getValue();

    TagFact cloneForTagAssignable(TagAssignable entity);

    boolean isInherited();

    int getInheritanceDistance();
}
