package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;

import org.apiguardian.api.API;

/**
 * Plain text variable; its constraints are INTERNAL.
 */
@API(status = API.Status.MAINTAINED)
public interface StringVariable extends Variable<String> {

    @API(status = API.Status.INTERNAL)
    StringVariableConstraints getConstraints();

    /**
     * Constraints are INTERNAL and not part of the maintained string API.
     */
    @API(status = API.Status.INTERNAL)
    void setConstraints(StringVariableConstraints constraints);

    /**
     * @return The current value of this string variable.
     */
    @API(status = API.Status.MAINTAINED)
    String getValue();

    /**
     * Sets the value of this string variable.
     *
     * @param value The new value of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(String value);

}
