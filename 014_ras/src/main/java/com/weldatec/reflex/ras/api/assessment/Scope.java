/*
 * Names where a variable applies: globally, to one insurance product, or to one assessment factor.
 * Instances are immutable and built only through static factories. The private constructor
 * requires an id exactly when the type is not global, so the global scope is one shared instance
 * without an id. Equality and hash use both the type and the id.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

public class Scope {

    public enum ScopeType {
        GLOBAL, INSURANCEPRODUCT, ASSESSMENTFACTOR
    }

    /**
     * Shared singleton; both global() and forType(GLOBAL, ...) return it.
     */
    private static final Scope GLOBAL_INSTANCE = new Scope(ScopeType.GLOBAL, Optional.<String>absent());

    private final ScopeType scopeType;

    private final Optional<String> id;

    private Scope(ScopeType scopeType, Optional<String> id) {
        if (id == null) {
            throw new IllegalArgumentException("Id must not be null.");
        }

        if (!id.isPresent() && scopeType != ScopeType.GLOBAL) {
            throw new IllegalArgumentException("Id must be present if ScopeType is not global.");
        }

        if (id.isPresent() && scopeType == ScopeType.GLOBAL) {
            throw new IllegalArgumentException("Id must not be present if ScopeType is global.");
        }

        this.scopeType = scopeType;
        this.id = id;
    }

    public static Scope global() {
        return GLOBAL_INSTANCE;
    }

    /**
     * For GLOBAL the id argument is ignored, even if it is non-null. For the other types a null id
     * fails in Optional.of with a NullPointerException before the constructor checks run.
     */
    public static Scope forType(ScopeType scopeType, String id) {
        if (ScopeType.GLOBAL == scopeType) {
            return global();
        }

        return new Scope(scopeType, Optional.of(id));
    }

    public static Scope assessmentFactor(String id) {
        return new Scope(ScopeType.ASSESSMENTFACTOR, Optional.of(id));
    }

    public static Scope insuranceProduct(String id) {
        return new Scope(ScopeType.INSURANCEPRODUCT, Optional.of(id));
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    public Optional<String> getId() {
        return id;
    }

    public boolean hasGlobalScope() {
        return this.scopeType == ScopeType.GLOBAL;
    }

    public boolean hasProductScope() {
        return this.scopeType == ScopeType.INSURANCEPRODUCT;
    }

    public boolean hasAssessmentFactorScope() {
        return this.scopeType == ScopeType.ASSESSMENTFACTOR;
    }

    /**
     * Compares by type and id, so two separately built insuranceProduct("p1") scopes are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final Scope other = (Scope) obj;

        return Objects.equal(this.scopeType, other.scopeType) && Objects.equal(this.id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.scopeType, this.id);
    }

    @Override
    public String toString() {
        // For example, insuranceProduct("p1") prints "INSURANCEPRODUCT (p1)", while the global
        // scope prints just "GLOBAL".
        if (this.id.isPresent()) {
            return String.format("%s (%s)", this.scopeType.toString(), this.id.get());
        }

        return this.scopeType.toString();
    }

}
