package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import java.util.Map;

import org.apiguardian.api.API;

/**
 * Value maps member names to their member variables.
 */
@SuppressWarnings("unchecked")
@API(status = API.Status.MAINTAINED)
public interface StructVariable extends Variable<Map<String, Variable<?>>> {

    /**
     * @return The current value of this struct variable, mapping member names to variables.
     */
    @API(status = API.Status.MAINTAINED)
    Map<String, Variable<?>> getValue();

    /**
     * Sets the value of this variable.
     *
     * @param value The new value.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(Map<String, Variable<?>> value);

}
