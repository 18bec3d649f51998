package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import org.apiguardian.api.API;

/**
 * Value is the one selected option as a String.
 */
@API(status = API.Status.MAINTAINED)
public interface SingleSelectionVariable extends SelectionVariable<String> {

    /**
     * @return The currently selected option.
     */
    @API(status = API.Status.MAINTAINED)
    String getValue();

    /**
     * Selects an answer option.
     * @param selectedOption The selected option.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(String selectedOption);

}
