/*
 * Immutable name and value pair for assessment results. Equality and hashing run through
 * Objects.equals and Objects.hash, so they rest on the value's own equals and hashCode.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResultAttribute;

import java.util.Objects;

/**
 * Immutable name and value pair; equal when name and value are equal.
 */
public class AssessmentResultAttributeImpl implements AssessmentResultAttribute {

    private final String name;
    /**
     * Any type is accepted and compared by its own equals, so an Integer 1 and a Long 1 make
     * unequal attributes.
     */
    private final Object value;

    public AssessmentResultAttributeImpl(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AssessmentResultAttributeImpl other = (AssessmentResultAttributeImpl) obj;
        return Objects.equals(this.name, other.name) && Objects.equals(this.value, other.value);
    }
}
