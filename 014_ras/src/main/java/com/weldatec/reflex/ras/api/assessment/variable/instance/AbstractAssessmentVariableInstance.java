package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

/**
 * Holds the id, scope and value shared by all {@link AssessmentVariableInstance}s; subclasses name
 * their data type.
 *
 * @param <V> The concrete type of the value.
 */
public abstract class AbstractAssessmentVariableInstance<V> implements AssessmentVariableInstance<V> {

    private final AssessmentVariableId id;
    private final Scope scope;
    private final V value;

    /**
     * No checks: id, scope and value are stored as given.
     */
    protected AbstractAssessmentVariableInstance(AssessmentVariableId id, Scope scope, V value) {

        this.id = id;
        this.scope = scope;
        this.value = value;
    }

    @Override
    public Scope getScope() {

        return scope;
    }

    @Override
    public AssessmentVariableId getId() {

        return id;
    }

    @Override
    public String getVariableId() {

        // Delegates to the id, so a null id makes this throw NullPointerException.
        return id.getVariableId();
    }

    @Override
    public V getValue() {

        return value;
    }

    /**
     * Only a null value counts as no value here; subclasses add their own emptiness checks.
     */
    @Override
    public boolean hasValue() {

        // A non-null empty value still counts as a value here.
        return value != null;
    }
}
