/*
 * Models a rider with an id, caption, constraints and unrecognized raw fields, all held by the
 * parent class. Its withX methods return new copies that share the other references, and equality
 * and hashing cover the same four values.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;

public class Rider extends AbstractProduct {
    /**
     * Blank rider with every constructor argument null, used as a starting point for the withX
     * methods.
     */
    public static final Rider EMPTY = new Rider(null, null, null, null);

    public Rider(@JsonProperty("id") final String id,
                       @JsonProperty("caption") final String caption,
                       @JsonProperty("constraints") final ProductConstraints constraints,
                       @JsonProperty("__raw") final Map<String, Object> raw) {
        super(id, caption, constraints, raw);
    }

    public Rider withId(final String id) {
        return new Rider(id, caption, constraints, raw);
    }

    public Rider withCaption(final String caption) {
        return new Rider(id, caption, constraints, raw);
    }

    public Rider withConstraints(final ProductConstraints constraints) {
        return new Rider(id, caption, constraints, raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        // getClass is compared because the class is not final, so an instance of a Rider subclass
        // never equals a plain Rider.
        if ((o == null) || (getClass() != o.getClass())) { return false; }
        final Rider rider = (Rider) o;
        return Objects.equals(id, rider.id) &&
               Objects.equals(caption, rider.caption) &&
               Objects.equals(constraints, rider.constraints) &&
               Objects.equals(raw, rider.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, caption, constraints, raw);
    }

}
