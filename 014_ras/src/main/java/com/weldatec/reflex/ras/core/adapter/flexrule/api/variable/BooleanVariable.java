package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import org.apiguardian.api.API;

/**
 * The true and false labels give the display text for each Boolean value.
 */
@API(status = API.Status.MAINTAINED)
public interface BooleanVariable extends Variable<Boolean> {

    /**
     * @return The label to use for boolean value <code>true</code>.
     */
    @API(status = API.Status.MAINTAINED)
    String getTrueLabel();

    /**
     * @return The label to use for boolean value <code>false</code>.
     */
    @API(status = API.Status.MAINTAINED)
    String getFalseLabel();

    /**
     * @return The current value of this boolean variable.
     */
    @API(status = API.Status.MAINTAINED)
    Boolean getValue();

    /**
     * Sets the value of this boolean variable.
     *
     * @param value The new value of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(Boolean value);

}
