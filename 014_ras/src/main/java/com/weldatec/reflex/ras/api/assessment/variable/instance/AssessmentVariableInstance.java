package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

/**
 * Represents a concrete value for an assessment variable.
 *
 * @param <V> The concrete type of the value.
 */
public interface AssessmentVariableInstance<V> {

    /**
     * Returns the scope this assessment variable is associated with.
     */
    Scope getScope();

    /**
     * Returns the identifier of the variable this instance holds a value for.
     *
     * @return Identifier of the variable this instance holds a value for.
     */
    String getVariableId();

    /**
     * Returns the identifier of the variable this instance holds a value for.
     *
     * @return Identifier of the variable this instance holds a value for.
     */
    AssessmentVariableId getId();

    /**
     * Returns the value.
     */
    V getValue();

    /**
     * Returns {@code true} if this instance has an actual value.
     */
    boolean hasValue();

    /**
     * Returns the name of the instances data type.
     */
    String getDataTypeName();
}
