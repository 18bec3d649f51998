package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;

import java.util.List;

import org.apiguardian.api.API;

/**
 * Value is a list of element variables, each derived from the prototype returned by getPrototype.
 */
@API(status = API.Status.MAINTAINED)
public interface ListVariable extends Variable<List<Variable<?>>> {

    /**
     * Returns the variable prototype from which the elements of this list are derived.
     * @return The variable prototype of this list.
     */
    @API(status = API.Status.MAINTAINED)
    Variable<?> getPrototype();

    /**
     * Returns the amount of answers that were set for this variable.
     * @return The number of answers for this variable.
     */
    @API(status = API.Status.MAINTAINED)
    int getNumberOfAnswers();

    /**
     * Constraints are INTERNAL and not part of the maintained list API.
     */
    @API(status = API.Status.INTERNAL)
    ListVariableConstraints getConstraints();

    @API(status = API.Status.INTERNAL)
    void setConstraints(ListVariableConstraints constraints);

    @API(status = API.Status.MAINTAINED)
    List<Variable<?>> getValue();

    /**
     * Replaces the whole list of element variables rather than adding to it.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(List<Variable<?>> variables);

}
