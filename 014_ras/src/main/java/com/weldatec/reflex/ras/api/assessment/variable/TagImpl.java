/*
 * Immutable tag with a name, optional value, optional unit and an inherited flag. Null value or
 * unit come back as absent Guava Optionals. Equality and hashing cover all four fields, while
 * toString prints only the unit's id.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Immutable {@link Tag}; value and unit may be null.
 */
public class TagImpl implements Tag {

    private final String name;
    private final String value;
    private final boolean inherited;
    private final Unit unit;

    public TagImpl(String name, String value, boolean inherited, Unit unit) {
        this.name = name;
        this.value = value;
        this.inherited = inherited;
        this.unit = unit;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Optional<String> getValue() {
        // fromNullable turns a stored null into absent, so callers never receive null.
        return Optional.fromNullable(value);
    }

    @Override
    public Optional<Unit> getUnit() {
        return Optional.fromNullable(unit);
    }

    @Override
    public boolean isInherited() {
        return inherited;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, value, inherited, unit);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TagImpl other = (TagImpl) obj;
        // Tags alike in name, value and unit but differing in the inherited flag are not equal.
        return Objects.equal(name, other.name)
                && Objects.equal(value, other.value)
                && inherited == other.inherited
                && Objects.equal(unit, other.unit);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).add("value", value)
                .add("inherited", inherited).add("unit", unit == null ? null : unit.getId()).toString();
    }
}
