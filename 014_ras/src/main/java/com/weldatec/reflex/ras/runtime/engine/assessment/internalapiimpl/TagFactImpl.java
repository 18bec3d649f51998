package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;

/**
 * A tag set on an entity in the Drools session. A fact created directly has inheritance distance
 * 0; each {@link #cloneForTagAssignable} hands it one step further to another entity.
 */
public class TagFactImpl implements TagFact {

    private final TagAssignable taggedEntity;
    private final String name;
    private final Object value;
    /**
     * The deque is kept as given, not copied. A caller that changes it afterwards also changes
     * this fact's context and hash.
     */
    private final Deque<String> context;
    private final int inheritanceDistance;

    /**
     * A null value makes a tag without value.
     */
    public TagFactImpl(TagAssignable taggedEntity, String name, Object value, Deque<String> context) {
        this(taggedEntity, name, value, context, 0);
    }

    private TagFactImpl(TagAssignable taggedEntity, String name, Object value, Deque<String> context,
            int inheritanceDistance) {
        this.taggedEntity = taggedEntity;
        this.name = name;
        this.value = value;
        this.context = context;
        this.inheritanceDistance = inheritanceDistance;
    }

    @Override
    public TagAssignable getTaggedEntity() {
        return taggedEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Deque<String> getContext() {
        return context;
    }

    @Override
    public Optional<Object> getValue() {
        return Optional.fromNullable(value);
    }

    /**
     * The clone gets its own copy of the context and is one step further away than this fact.
     */
    @Override
    public TagFact cloneForTagAssignable(TagAssignable entity) {
        return new TagFactImpl(entity, name, value, new LinkedList<>(context), inheritanceDistance + 1);
    }

    @Override
    public boolean isInherited() {
        // Only clones have a distance above zero, so a fact built by the public constructor is
        // never inherited.
        return inheritanceDistance > 0;
    }

    @Override
    public int getInheritanceDistance() {
        return inheritanceDistance;
    }

    @Override
    public int hashCode() {
        // The distance and context are part of identity. A tag set directly and the same tag
        // inherited are therefore distinct facts.
        return Objects.hash(taggedEntity, name, value, context, inheritanceDistance);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TagFactImpl other = (TagFactImpl) obj;
        return inheritanceDistance == other.inheritanceDistance
                && Objects.equals(taggedEntity, other.taggedEntity)
                && Objects.equals(name, other.name)
                && Objects.equals(value, other.value)
                && Objects.equals(context, other.context);
    }
}
